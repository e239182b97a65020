/*
 * Checks the player's control composables by sending their events into one shared list and
 * comparing that list with the expected sequence. ListState and PlaylistState are
 * MediaState<String> implementations that the tests swap through a mutableStateOf, so each
 * assignment recomposes the content under test. PlaylistState is also a PlaylistItem, which
 * changes the event that Retry sends.
 */
package info.allerel.player.ui.components

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.v2.runComposeUiTest
import androidx.compose.ui.test.swipeDown
import info.allerel.player.models.ExtraControlsState
import info.allerel.player.models.MediaState
import info.allerel.player.models.NavigationEvents
import info.allerel.player.models.PlayerEvent
import info.allerel.player.models.PlaylistEvents
import info.allerel.player.models.PlaylistItem
import info.allerel.player.models.VolumeDialogData
import kotlin.test.Test
import kotlin.test.assertEquals

/**
 * With all defaults the state is neither loading nor failed and has no items, which is the empty
 * case.
 */
private open class ListState(
    override val isLoading: Boolean = false,
    override val error: Pair<String?, String?>? = null,
    override val items: List<String> = emptyList(),
) : MediaState<String>

/**
 * Being a PlaylistItem with an id makes TracksContent's Retry send a reload of that playlist
 * instead of a plain retry.
 */
private class PlaylistState(id: Long, override val error: Pair<String?, String?>?) : PlaylistItem(id), MediaState<String> {
    override val isLoading = false
    override val items = emptyList<String>()
}

@OptIn(ExperimentalTestApi::class)
class ControlsTest {
    /**
     * Each test's event handler appends here, and the assertions compare the whole list, so both
     * order and count matter.
     */
    private val events = mutableListOf<Any>()

    @Test
    fun extraControlsSendTheirEventsAndSwapQueueForASpinnerWhileLoading() = runComposeUiTest {
        var state by mutableStateOf(ExtraControlsState(showVolumeControl = true, isLoading = false))
        setContent {
            ExtraControls(state = state, enabled = true, eventHandler = { events += it }, volumeDialogData = VolumeDialogData(0.5f))
        }
        val buttons = onAllNodes(hasClickAction()).assertCountEquals(4)
        // Clicks all four buttons in tree order; the expected list fixes that order as mute,
        // shuffle, repeat, queue.
        repeat(4) { buttons[it].performClick() }
        // The volume slider is the only node with SetProgress, and setting it to 0.8 sends
        // Volume(0.8f).
        onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress)).performSemanticsAction(SemanticsActions.SetProgress) { it(0.8f) }
        assertEquals(listOf<Any>(PlayerEvent.Mute, PlayerEvent.Shuffle, PlayerEvent.Repeat, PlayerEvent.Queue, PlayerEvent.Volume(0.8f)), events)

        // Loading with no volume control cuts the clickable count from four to two, removes the
        // slider and shows an indeterminate progress indicator.
        state = ExtraControlsState(showVolumeControl = false, isLoading = true)
        onAllNodes(hasClickAction()).assertCountEquals(2)
        onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress)).assertDoesNotExist()
        onNode(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).assertExists()
    }

    @Test
    fun tracksContentShowsLoadingErrorWithRetryEmptyTextAndContent() = runComposeUiTest {
        var state: MediaState<String> by mutableStateOf(ListState(isLoading = true))
        setContent { TracksContent(state = state, eventHandler = { events += it }) { Text("the tracks") } }
        onNode(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).assertExists()
        // The error pair is (title, message), and both lines show together with a Retry button.
        state = ListState(error = "Server error" to "Try again later.")
        onNodeWithText("Try again later.").assertExists()
        onNodeWithText("Server error").assertExists()
        onNodeWithText("Retry").performClick()
        // A playlist error with a null message still shows Retry, which now sends Reload(7).
        state = PlaylistState(7, error = "Playlist not found" to null)
        onNodeWithText("Retry").performClick()
        assertEquals(listOf<Any>(NavigationEvents.Retry, PlaylistEvents.Reload(7)), events)
        // With no loading, no error and no items, the empty text shows; one item shows the slot
        // content instead.
        state = ListState()
        onNodeWithText("No tracks").assertExists()
        state = ListState(items = listOf("one"))
        onNodeWithText("the tracks").assertExists()
    }

    @Test
    fun playlistsContentSendsRefreshWhenPulledDown() = runComposeUiTest {
        setContent {
            PlaylistsContent(state = ListState(items = listOf("one")), eventHandler = { events += it }) {
                LazyColumn(Modifier.fillMaxSize()) { items(30) { Text("playlist $it") } }
            }
        }
        // A 400 ms swipe from just below the top edge to the bottom pulls the freshly shown list
        // down and must send exactly one Refresh.
        onRoot().performTouchInput { swipeDown(startY = top + 1, endY = bottom, durationMillis = 400) }
        waitForIdle()
        assertEquals(listOf<Any>(NavigationEvents.Refresh), events)
    }
}
