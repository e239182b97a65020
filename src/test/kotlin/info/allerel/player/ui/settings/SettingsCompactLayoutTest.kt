/*
 * Drives the compact settings layout from a snapshot state and records each event passed to its
 * callback, in order. It checks the title, profile and sign-in banner, clicks the theme and
 * log-out rows and compares the event list, then sets a signed-in state with the system theme and
 * checks that the banner goes and the theme label follows.
 */
package info.allerel.player.ui.settings

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.v2.runComposeUiTest
import info.allerel.player.domain.Theme
import info.allerel.player.models.Preferences
import info.allerel.player.models.SettingsScreenState
import kotlin.test.Test
import kotlin.test.assertEquals

@OptIn(ExperimentalTestApi::class)
class SettingsCompactLayoutTest {
    @Test
    fun rowsSendTheirEventsTheThemeRowShowsTheThemeAndTheBannerFollowsTheLogin() = runComposeUiTest {
        val events = mutableListOf<Any>()
        // Held in mutableStateOf and read inside setContent, so assigning a copy later recomposes
        // the layout without a second setContent.
        var state by mutableStateOf(SettingsScreenState(theme = Theme.LIGHT, profile = "Café on Main St"))
        setContent { SettingsCompactLayout(state) { events += it } }

        onNodeWithText("Settings").assertExists()
        onNodeWithText("Café on Main St").assertExists()
        onNodeWithText("Sign in to your business account").assertExists()
        // The row is scrolled into view before the click, as the compact layout may leave it below
        // the visible area.
        onNodeWithText("Light").performScrollTo().performClick()
        onNodeWithText("Log out").performScrollTo().performClick()
        // Tests run headless, where the optional (tray) settings are not available.
        assertEquals<List<Any>>(listOf(Preferences.OptionalSettingsUnavailable, Preferences.ThemeClicked, Preferences.FooterActionClicked), events)

        state = state.copy(isLoggedIn = true, theme = Theme.SYSTEM)
        onNodeWithText("Sign in to your business account").assertDoesNotExist()
        onNodeWithText("As system").assertExists()
    }
}
