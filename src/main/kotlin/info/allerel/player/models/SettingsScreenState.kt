/*
 * Holds the settings screen's state as one immutable value and builds it from stored app settings,
 * platform information and capabilities. fromSettings copies most values across unchanged, turns
 * the two crossfade fractions into whole percentages, and takes the availability flags from the
 * platform and capabilities objects. Fields it does not set, such as loading, errors, dialog data,
 * output lists and login details, keep their defaults until other code supplies them through copy.
 * reset returns a copy with the main dialog data cleared.
 */
package info.allerel.player.models

import info.allerel.player.BaseState
import info.allerel.player.Platform
import info.allerel.player.domain.AppSettings
import info.allerel.player.domain.Theme
import info.allerel.player.ui.settings.EqualizerData
import kotlin.math.roundToInt

/**
 * Every property has a default, so each change is made by copying with new values. Each numeric
 * setting comes with its own range and step size. Values are stored as given and are not clamped
 * to their range, so a state can hold a value outside its range.
 */
data class SettingsScreenState(
    val isLoading: Boolean = false,

    val enableControl: Boolean = true,

    val shuffleMusic: Boolean = true,
    val shuffleVideo: Boolean = true,
    val shufflePhoto: Boolean = true,

    val useCrossfade: Boolean = true,
    val crossfadeDuration: Int = 10,
    val crossfadeDurationRange: IntRange = 0..100,
    val crossfadeDurationStepSize: Int = 1,
    val crossfadeFractionFadeIn: Int = 0,
    val crossfadeFractionFadeOut: Int = 0,

    val updateInterval: Int = 15,
    val updateIntervalRange: IntRange = 0..100,
    val updateIntervalStepSize: Int = 1,

    val photoDuration: Int = 5,
    val photoDurationRange: IntRange = 0..100,
    val photoDurationStepSize: Int = 1,

    val theme: Theme = Theme.DARK,

    val autorunAvailable: Boolean = false,
    val autorun: Boolean = false,
    val autorunDelay: Int = 15,
    val autorunDelayRange: IntRange = 0..100,
    val autorunDelayStepSize: Int = 15,

    val minimizeToTray: Boolean = false,
    val minimizeOnStart: Boolean = false,
    val autoPlayOnAppStart: Boolean = false,
    val autoPlayVideoPhoto: Boolean = true,

    val saveToExternalStorage: Boolean = false,
    val saveToExternalStorageAllowed: Boolean = false,

    val versionName: String = "",

    val mainDialogData: Track? = null,

    val equalizerAvailable: Boolean = false,
    val equalizerEnabled: Boolean = false,
    val equalizerData: EqualizerData? = null,

    val videoOutputsAvailable: Boolean = false,
    val videoOutputData: MediaSourceState = MediaSourceState(),

    val audioOutputsAvailable: Boolean = false,
    val audioOutputsData: AudioSelection = AudioSelection(),

    val showThemeDialog: Boolean = false,

    val minimizeToTrayAvailable: Boolean = false,

    val downloadSpeedLimit: DownloadSpeedLimit = DownloadSpeedLimit.UNLIMITED,

    val isLoggedIn: Boolean = false,
    val profile: String = "",
    val scanDirectory: String = "",
    val showVisualizer: Boolean = false,
    val audioOutputs: List<AudioOutput> = emptyList(),
    val activeAudioUid: String? = null,
    val hasError: Boolean = false,
    val errorMessage: String? = null,

    ) : BaseState() {

    // Only the main dialog data is cleared on reset
    override fun reset(): BaseState {
        // copy builds a new instance that keeps every other field, and the receiver itself is left
        // unchanged.
        return copy(
            mainDialogData = null,
        )
    }

    companion object {

        /**
         * Only isSupported is called on capabilities, so its type argument plays no part here. The
         * result always starts with isLoading false, mainDialogData null,
         * saveToExternalStorageAllowed false and no equalizer or output data.
         */
        fun fromSettings(
            settings: AppSettings,
            platform: Platform,
            capabilities: Capabilities<*>
        ): SettingsScreenState {

            // The stored flag is the inverse of this one: disablePlayerControl true yields
            // enableControl false.
            val enableControl = !settings.playerConfig.disablePlayerControl
            val shuffleMusic = settings.isShuffleMusic
            val shuffleVideo = settings.isShuffleVideo
            val shufflePhoto = settings.isShufflePhoto
            val useCrossfade = settings.isUseCrossfade
            val crossfadeDuration = settings.crossfadeDuration
            val crossfadeDurationRange = settings.crossfadeDurationRange
            val crossfadeDurationStepSize = settings.crossfadeDurationStepSize
            // Stored fractions become rounded percentages, so 0.25 gives 25 and 0.333 gives 33.3,
            // which rounds to 33. roundToInt throws on NaN, and results past the Int limits clamp
            // to Int.MAX_VALUE or Int.MIN_VALUE.
            val crossfadeFractionFadeIn = (settings.crossfadeFractionFadeIn * 100).roundToInt()
            val crossfadeFractionFadeOut = (settings.crossfadeFractionFadeOut * 100).roundToInt()
            val updateInterval = settings.updateInterval
            val updateIntervalRange = settings.updateIntervalRange
            val updateIntervalStepSize = settings.updateIntervalStepSize
            val photoDuration = settings.photoDuration
            val photoDurationRange = settings.photoDurationRange
            val photoDurationStepSize = settings.photoDurationStepSize
            val theme = settings.theme

            // Whether autorun can be used comes from the platform, while whether it is turned on
            // comes from settings. Both are kept, so autorun can be true while autorunAvailable is
            // false.
            val autorunAvailable = platform.isAvailable
            val autorun = settings.isAutorun
            val autorunDelay = settings.autorunDelay
            val autorunDelayRange = settings.autorunDelayRange
            val autorunDelayStepSize = settings.autorunDelayStepSize

            val minimizeToTray = settings.isMinimizeToTray
            val minimizeOnStart = settings.isMinimizeOnStart
            val autoPlayOnAppStart = settings.isAutoPlayOnAppStart
            val autoPlayVideoPhoto = settings.isAutoPlayVideoPhoto

            // Only the saved choice is copied, and saveToExternalStorageAllowed stays at its
            // default of false.
            val saveToExternalStorage = settings.isSaveToExternalStorage
            // Availability comes from the capabilities check while the enabled flag comes from
            // settings. Nothing here makes them agree, so equalizerEnabled can be true on a device
            // where equalizerAvailable is false.
            val equalizerAvailable = capabilities.isSupported()
            val equalizerEnabled = settings.isEqualizerEnabled
            val versionName = platform.versionName

            // The single platform.isAvailable flag also feeds autorunAvailable and the lines
            // below, so these four availability fields always match in a state built here.
            val videoOutputsAvailable = platform.isAvailable
            val audioOutputsAvailable = platform.isAvailable
            val minimizeToTrayAvailable = platform.isAvailable

            val downloadSpeedLimit = settings.downloadSpeedLimit

            // Named arguments leave every field not listed at its constructor default.
            return SettingsScreenState(
                enableControl = enableControl,
                shuffleMusic = shuffleMusic,
                shuffleVideo = shuffleVideo,
                shufflePhoto = shufflePhoto,
                useCrossfade = useCrossfade,
                crossfadeDuration = crossfadeDuration,
                crossfadeDurationRange = crossfadeDurationRange,
                crossfadeDurationStepSize = crossfadeDurationStepSize,
                crossfadeFractionFadeIn = crossfadeFractionFadeIn,
                crossfadeFractionFadeOut = crossfadeFractionFadeOut,
                updateInterval = updateInterval,
                updateIntervalRange = updateIntervalRange,
                updateIntervalStepSize = updateIntervalStepSize,
                photoDuration = photoDuration,
                photoDurationRange = photoDurationRange,
                photoDurationStepSize = photoDurationStepSize,
                theme = theme,
                autorunAvailable = autorunAvailable,
                autorun = autorun,
                autorunDelay = autorunDelay,
                autorunDelayRange = autorunDelayRange,
                autorunDelayStepSize = autorunDelayStepSize,
                minimizeToTray = minimizeToTray,
                minimizeOnStart = minimizeOnStart,
                autoPlayOnAppStart = autoPlayOnAppStart,
                autoPlayVideoPhoto = autoPlayVideoPhoto,
                saveToExternalStorage = saveToExternalStorage,
                equalizerAvailable = equalizerAvailable,
                equalizerEnabled = equalizerEnabled,
                versionName = versionName,
                videoOutputsAvailable = videoOutputsAvailable,
                audioOutputsAvailable = audioOutputsAvailable,
                minimizeToTrayAvailable = minimizeToTrayAvailable,
                downloadSpeedLimit = downloadSpeedLimit
            )
        }

    }

}
