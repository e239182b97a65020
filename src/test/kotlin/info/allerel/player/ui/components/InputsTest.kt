/*
 * Checks the input composables mostly by their pixels. The pixel helper captures a tagged node and
 * reads the colour at a fractional position, so tests compare against AppColors values or against
 * each other rather than fixed numbers. Colours are gathered into maps inside setContent and read
 * only after composition. The tests cover the code field's filtering and border states and the
 * dropdown's filtering, picking, clearing and height on a dense screen. They also cover the
 * registration bar's back button and progress, and the size and colour of small parts.
 */
package info.allerel.player.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SliderState
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertHeightIsEqualTo
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.v2.runComposeUiTest
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import info.allerel.player.theme.AppColors
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotEquals
import kotlin.test.assertTrue

@OptIn(ExperimentalTestApi::class)
class InputsTest {
    /**
     * Fractions are scaled by width - 1 and height - 1, so 1f hits the last pixel. For a node 200
     * px wide, x = 0.95 gives column (0.95 × 199).toInt() = 189.
     */
    private fun ComposeUiTest.pixel(tag: String, x: Float, y: Float) =
        onNodeWithTag(tag).captureToImage().toPixelMap().let { it[(x * (it.width - 1)).toInt(), (y * (it.height - 1)).toInt()] }

    @Test
    fun codeTextFieldKeepsDigitsUpToSlotsAndColoursItsBorder() = runComposeUiTest {
        var value by mutableStateOf("")
        var error by mutableStateOf(false)
        var success by mutableStateOf(false)
        val colors = mutableMapOf<String, Color>()
        setContent {
            colors += mapOf("error" to AppColors.Status.critical, "focus" to AppColors.Status.primary,
                "success" to AppColors.Status.success, "plain" to AppColors.Surface.border)
            CodeTextField(value, slots = 4, isError = error, isSuccess = success, modifier = Modifier.testTag("code")) { value = it }
        }
        // (0, 0.5) is the middle of the left edge, where the border is drawn.
        assertEquals(colors["plain"], pixel("code", 0f, 0.5f))
        success = true
        assertEquals(colors["success"], pixel("code", 0f, 0.5f))
        // Only digits are kept, and only up to four slots: "12a3-45" yields 1, 2, 3, 4, 5, which
        // is cut to "1234".
        onNodeWithTag("code").performTextInput("12a3-45")
        assertEquals("1234", value)
        // Typing focuses the field, and the focus colour then wins over success; error in turn
        // wins over focus.
        assertEquals(colors["focus"], pixel("code", 0f, 0.5f))
        error = true
        assertEquals(colors["error"], pixel("code", 0f, 0.5f))
    }

    @Test
    fun dropdownSuggestsMatchesPicksOneAndClears() = runComposeUiTest {
        var value by mutableStateOf("")
        setContent { DropdownTextInput(value = value, values = listOf("Rock", "Metro", "Jazz")) { value = it } }
        // Matching ignores case: "RO" is found in "Rock" and in "Metro" but not in "Jazz".
        onNode(hasSetTextAction()).performTextInput("RO")
        // More than one text node means the suggestions have appeared beside the field.
        waitUntil { onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text)).fetchSemanticsNodes().size > 1 }
        onNodeWithText("Jazz").assertDoesNotExist()
        onNodeWithText("Rock").assertExists()
        onNodeWithText("Metro").performClick()
        assertEquals("Metro", value)
        // Advancing the test clock by 500 ms lets the menu finish closing before the check that it
        // is gone.
        mainClock.advanceTimeBy(500)
        onNodeWithText("Rock").assertDoesNotExist()
        // The clear button, the node with Role.Button, empties the value.
        onNode(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)).performClick()
        assertEquals("", value)
    }

    @Test
    fun dropdownListIsCappedAtItsMenuOnADenseScreen() = runComposeUiTest {
        setContent {
            CompositionLocalProvider(LocalDensity provides Density(2f)) {
                // At density 2 each dp takes two pixels, so thirty items would run past the window
                // unless the menu caps the list.
                DropdownTextInput(value = "Item", values = (1..30).map { "Item $it" }) {}
            }
        }
        val list = SemanticsMatcher.keyIsDefined(SemanticsProperties.CollectionInfo)
        waitUntil { onAllNodes(list).fetchSemanticsNodes().isNotEmpty() }
        // The popup gets its own root, so the tallest root is taken as the window height.
        val window = onAllNodes(isRoot()).fetchSemanticsNodes().maxOf { it.size.height }
        val node = onNode(list).fetchSemanticsNode()
        // The list's bottom edge, its top y plus its height, must not pass the window's bottom.
        assertTrue(node.positionInRoot.y + node.size.height <= window, "list ${node.size} at ${node.positionInRoot}")
    }

    @Test
    fun regTabBarShowsBackExceptOnStepTwoTheTitleAndProgressByStep() = runComposeUiTest {
        var step by mutableStateOf(0)
        var back = 0
        setContent { RegTabBar(Modifier.testTag("bar"), numberStep = step) { back++ } }
        onNodeWithText("Registration").assertExists()
        onNode(hasClickAction()).performClick()
        assertEquals(1, back)
        // Pixels along the bottom row trace the progress bar, and the pixel 95% across is taken as
        // the unfilled colour.
        val rest = pixel("bar", 0.95f, 1f)
        // Step 0 fills past 20% but not to 40%, step 1 reaches 40% but not 60%, and step 2 reaches
        // 70%.
        assertNotEquals(rest, pixel("bar", 0.2f, 1f))
        assertEquals(rest, pixel("bar", 0.4f, 1f))
        step = 1
        assertNotEquals(rest, pixel("bar", 0.4f, 1f))
        assertEquals(rest, pixel("bar", 0.6f, 1f))
        step = 2
        // On step two the back button is gone, so nothing is clickable.
        onNode(hasClickAction()).assertDoesNotExist()
        assertNotEquals(rest, pixel("bar", 0.7f, 1f))
    }

    @OptIn(ExperimentalMaterial3Api::class)
    @Test
    fun smallPartsDrawTheirShapesInTheirColours() = runComposeUiTest {
        val colors = mutableMapOf<String, Color>()
        setContent {
            colors += mapOf("icon" to AppColors.Icon.secondary, "indicator" to AppColors.Surface.indicator)
            Column {
                Box(Modifier.testTag("thumb")) { BaseSliderComposables.baseSliderLambda(SliderState()) }
                Box(Modifier.testTag("dot")) { InfoViewTextWithSwitchComposables.infoViewTextWithSwitchLambda() }
                Box(Modifier.testTag("dot2")) { InfoViewTextWithSwitchAndSliderComposables.infoViewTextWithSwitchAndSliderLambda() }
                Box(Modifier.testTag("search")) { SearchTextFieldComposables.searchTextFieldLambda() }
                Row(Modifier.size(20.dp).testTag("clear")) { with(DropdownTextInputComposables) { dropdownTextInputLambda() } }
                Box(Modifier.size(100.dp)) { FullScreenLoaderComposables.fullScreenLoaderLambda() }
            }
        }
        // The slider thumb is 15 dp high, and its opposite corners differ in colour, so it is not
        // drawn as one solid block.
        onNodeWithTag("thumb").assertHeightIsEqualTo(15.dp)
        assertNotEquals(pixel("thumb", 0.2f, 0.2f), pixel("thumb", 0.8f, 0.8f))
        // Both switch rows draw a dot in the indicator colour at their centres.
        assertEquals(colors["indicator"], pixel("dot", 0.5f, 0.5f))
        assertEquals(colors["indicator"], pixel("dot2", 0.5f, 0.5f))
        onNodeWithTag("search").assertHeightIsEqualTo(24.dp)
        assertEquals(colors["icon"], pixel("search", 0.5f, 0.5f))
        // The dropdown's clear icon, placed in a 20 dp row, has the icon colour at its centre.
        assertEquals(colors["icon"], pixel("clear", 0.5f, 0.5f))
        // The full-screen loader shows as an indeterminate progress indicator.
        onNode(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).assertExists()
    }
}
