/*
 * The settings screen's actions form one sealed set, so a when over them can cover every case.
 * Plain clicks are objects, and each changed setting is a data class that carries its new value.
 */
package info.allerel.player.models

import info.allerel.player.Strings

/** What the user does on the settings screen; [strings] are the screen's texts. */
sealed interface Preferences {
    data object OpenLicenses : Preferences
    data object OptionalSettingsUnavailable : Preferences
    data object ThemeClicked : Preferences
    data object FooterActionClicked : Preferences

    // A changed setting, with its new value.
    data class ShuffleMusicChanged(val enabled: Boolean) : Preferences
    data class ShuffleVideoChanged(val enabled: Boolean) : Preferences
    data class ShufflePhotoChanged(val enabled: Boolean) : Preferences
    data class UseCrossfadeChanged(val enabled: Boolean) : Preferences
    /**
     * The new crossfade length, as a whole number of seconds.
     */
    data class CrossfadeDurationChanged(val seconds: Int) : Preferences
    data class AutoPlayOnAppStartChanged(val enabled: Boolean) : Preferences
    data class AutoPlayVideoPhotoChanged(val enabled: Boolean) : Preferences
    data class ShowVisualizerChanged(val enabled: Boolean) : Preferences
    data class AutorunChanged(val enabled: Boolean) : Preferences
    data class MinimizeToTrayChanged(val enabled: Boolean) : Preferences
    data class MinimizeOnStartChanged(val enabled: Boolean) : Preferences
    /**
     * The device comes as a whole AudioOutput; AudioSelection later looks up an output by its id.
     */
    data class AudioOutputChosen(val output: AudioOutput) : Preferences
    data class VideoOutputChosen(val output: VideoOutput) : Preferences

    /**
     * strings is the shared Strings object itself, reached through the companion and not held by
     * each action.
     */
    companion object {
        val strings = Strings
    }
}
