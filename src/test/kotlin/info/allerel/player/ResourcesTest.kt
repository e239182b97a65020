/*
 * Checks the generated Compose resources and the theme. Every string resource loads non-blank and
 * formats its arguments, and every drawable decodes to an image. Error codes map to title and
 * message pairs, and ApplicationTheme's colours change with the theme it is given.
 */
package info.allerel.player

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.v2.runComposeUiTest
import app.player.composeapp.generated.resources.Res
import app.player.composeapp.generated.resources.allDrawableResources
import app.player.composeapp.generated.resources.allStringResources
import app.player.composeapp.generated.resources.error_403001_message
import app.player.composeapp.generated.resources.error_403001_title
import app.player.composeapp.generated.resources.error_connection_title
import app.player.composeapp.generated.resources.error_unknown_message
import app.player.composeapp.generated.resources.error_unknown_title
import app.player.composeapp.generated.resources.update_available
import info.allerel.player.domain.Theme
import info.allerel.player.theme.AppColors
import info.allerel.player.theme.ApplicationTheme
import kotlinx.coroutines.runBlocking
import org.jetbrains.compose.resources.decodeToImageBitmap
import org.jetbrains.compose.resources.getDrawableResourceBytes
import org.jetbrains.compose.resources.getString
import org.jetbrains.compose.resources.getSystemResourceEnvironment
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotEquals
import kotlin.test.assertTrue

class ResourcesTest {
    @Test
    fun everyStringAndDrawableLoadsAndFormats() = runBlocking {
        // The key is the assertion message, so a failure names the blank resource.
        Res.allStringResources.forEach { (key, resource) -> assertTrue(getString(resource).isNotBlank(), key) }
        assertEquals("Version 2.1 is available", getString(Res.string.update_available, "2.1"))
        // Drawables are read for the system's resource environment before decoding; a width above
        // zero shows the bytes really decoded to an image.
        val environment = getSystemResourceEnvironment()
        Res.allDrawableResources.forEach { (key, resource) ->
            assertTrue(getDrawableResourceBytes(environment, resource).decodeToImageBitmap().width > 0, key)
        }
    }

    @Test
    fun errorCodesSelectTheirPairAndOthersTheUnknownPair() {
        // selectKeyPair maps an error code to a title and message resource pair.
        val keys = Strings.ResourceKeys
        // 403001 has a pair of its own.
        assertEquals(Res.string.error_403001_title to Res.string.error_403001_message, keys.selectKeyPair(403001))
        // -1 selects the connection title; only the first of the pair is checked.
        assertEquals(Res.string.error_connection_title, keys.selectKeyPair(-1).first)
        // A code with no pair of its own, such as 403009, falls back to the unknown title and
        // message.
        assertEquals(Res.string.error_unknown_title to Res.string.error_unknown_message, keys.selectKeyPair(403009))
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun coloursFollowTheThemeGiven() = runComposeUiTest {
        // The theme is Compose state, so changing it recomposes ApplicationTheme and its content.
        var theme by mutableStateOf(Theme.LIGHT)
        val backgrounds = mutableListOf<Color>()
        setContent {
            ApplicationTheme(theme = theme, screenWidthDp = 800, screenHeightDp = 600) {
                // Each composition records the primary background it reads, so the list grows once
                // per composition.
                backgrounds += AppColors.Background.primary()
            }
        }
        // After the switch to DARK and an idle wait, exactly two distinct backgrounds must have
        // been seen: light first, dark last.
        theme = Theme.DARK
        waitForIdle()
        assertEquals(2, backgrounds.distinct().size)
        assertNotEquals(backgrounds.first(), backgrounds.last())
    }
}
