/*
 * Checks that the controller's actions reach its playerState flow as the expected PlayerState
 * values, using a FakeTrackPlayer with no audio outputs or screens.
 */
package info.allerel.player.ui

import info.allerel.player.Strings.ResourceKeys
import info.allerel.player.models.PlayerState
import info.allerel.player.models.Track
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.runBlocking

class PlayerStateTest {
    @Test
    fun eachActionChangesThePlayerStateThroughItsReducer() = runBlocking {
        val controller = PlayerControllerImpl(FakeTrackPlayer(), emptyList(), emptyList())
        controller.hideToTray(true)
        // join waits until the action has been applied, so the value read afterwards includes it.
        controller.setCrossfade(true).join()
        assertEquals(PlayerState(useCrossfade = true), controller.playerState.value)

        controller.hideToTray(true)
        controller.enableAutorun()
        controller.setAutoPlayOnAppStart(true)
        controller.setHardwareAcceleration(true)
        controller.setExportMode(true)
        controller.setExportProgress(15)
        controller.setFloatingPlayerPos(2)
        controller.setLastDisplayedPairIndex(3)
        // Only this last action is joined. The assertion relies on the earlier, unjoined setters
        // having been applied before it.
        controller.clearNext().join()
        val state = PlayerState(
            minimizeToTray = true, useCrossfade = true, autorun = true, autoPlayOnAppStart = true, useHardwareAcceleration = true,
            isExportMode = true, exportProgressCounter = 15, floatingPlayerPos = 2, lastDisplayedPairIndex = 3,
        )
        assertEquals(state, controller.playerState.value)

        controller.load(ResourceKeys.playerBuffering).join()
        val track = Track(title = "Loading…", artist = "Buffering…", album = "Playlist", path = "No content", select = true, source = TrackSource.PLAYER)
        // Loading the buffering key puts a placeholder track into the state and sets
        // minimizeToTray back to false. Every other field keeps the value set above.
        assertEquals(state.copy(minimizeToTray = false, track = track), controller.playerState.value)
    }
}
