/*
 * Checks how SettingsScreenState.fromSettings turns AppSettings, Platform and Capabilities into
 * screen state, and that reset clears only the main dialog.
 */
package info.allerel.player.models

import info.allerel.player.Platform
import info.allerel.player.domain.AppSettings
import info.allerel.player.domain.PlayerConfig
import info.allerel.player.domain.Theme
import info.allerel.player.ui.settings.EqualizerData
import kotlin.test.Test
import kotlin.test.assertEquals

class SettingsScreenStateTest {
    @Test
    fun fromSettingsShowsFadesInWholePercentAndTakesAvailabilityFromPlatformAndCapabilitiesAndResetDropsTheDialog() {
        val settings = AppSettings(
            playerConfig = PlayerConfig(disablePlayerControl = true), isShuffleMusic = false, crossfadeDuration = 12,
            crossfadeFractionFadeIn = 0.25f, crossfadeFractionFadeOut = 0.999f, theme = Theme.LIGHT, isAutorun = true,
        )
        val state = SettingsScreenState.fromSettings(settings, Platform(isAvailable = true, versionName = "2.1"), Capabilities<EqualizerData>(false))

        // Fractions become whole percent. 0.25 gives 25 and 0.999 gives 100, so the value is
        // rounded, not truncated.
        assertEquals(listOf(25, 100), listOf(state.crossfadeFractionFadeIn, state.crossfadeFractionFadeOut))
        // Autorun, output and tray availability follow the Platform's isAvailable, while the
        // equalizer follows Capabilities, here false.
        assertEquals(
            listOf(true, true, true, true, false),
            listOf(state.autorunAvailable, state.videoOutputsAvailable, state.audioOutputsAvailable, state.minimizeToTrayAvailable, state.equalizerAvailable),
        )
        // enableControl is the inverse of disablePlayerControl, and the crossfade range is 0..30.
        assertEquals(listOf<Any>(false, false, 12, 0..30, Theme.LIGHT, true, "2.1"), listOf(
            state.enableControl, state.shuffleMusic, state.crossfadeDuration, state.crossfadeDurationRange, state.theme, state.autorun, state.versionName,
        ))

        val shown = state.copy(mainDialogData = Track(1, "one", "one.wav", "one.wav"), showThemeDialog = true)
        // reset keeps showThemeDialog as it was.
        assertEquals(shown.copy(mainDialogData = null), shown.reset())
    }
}
