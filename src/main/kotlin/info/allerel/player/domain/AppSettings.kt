package info.allerel.player.domain

import info.allerel.player.models.DownloadSpeedLimit
import info.allerel.player.utils.AppStorage
import java.io.File
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/** How the player's own controls behave. */
@Serializable
data class PlayerConfig(val disablePlayerControl: Boolean = false)

/**
 * The program's stored settings. Durations are in seconds, the update interval in minutes, the
 * fade fractions are shares of the crossfade (0..1). The ranges and steps are the limits of each
 * value, fixed by the program, so they are not stored.
 */
@Serializable
data class AppSettings(
    val playerConfig: PlayerConfig = PlayerConfig(),
    val isShuffleMusic: Boolean = true,
    val isShuffleVideo: Boolean = true,
    val isShufflePhoto: Boolean = true,
    val isUseCrossfade: Boolean = true,
    val crossfadeDuration: Int = 10,
    val crossfadeFractionFadeIn: Float = 0.5f,
    val crossfadeFractionFadeOut: Float = 0.5f,
    val updateInterval: Int = 15,
    val photoDuration: Int = 5,
    val theme: Theme = Theme.DARK,
    val isAutorun: Boolean = false,
    val autorunDelay: Int = 15,
    val isMinimizeToTray: Boolean = false,
    val isMinimizeOnStart: Boolean = false,
    val isAutoPlayOnAppStart: Boolean = false,
    val isAutoPlayVideoPhoto: Boolean = true,
    val isSaveToExternalStorage: Boolean = false,
    val isEqualizerEnabled: Boolean = false,
    val showVisualizer: Boolean = false,
    val downloadSpeedLimit: DownloadSpeedLimit = DownloadSpeedLimit.UNLIMITED,
) {
    val crossfadeDurationRange get() = 0..30
    val crossfadeDurationStepSize get() = 1
    val updateIntervalRange get() = 5..120
    val updateIntervalStepSize get() = 5
    val photoDurationRange get() = 1..60
    val photoDurationStepSize get() = 1
    val autorunDelayRange get() = 0..120
    val autorunDelayStepSize get() = 15
}

/** Keeps the settings in settings.json in the storage folder, so they outlive a restart. */
class AppSettingsStore(private val file: File = File(AppStorage.directoryPath(), "settings.json")) {
    private val json = Json { ignoreUnknownKeys = true }

    /** The stored settings; the defaults while none are stored. */
    fun load(): AppSettings = if (file.exists()) json.decodeFromString(file.readText()) else AppSettings()

    fun save(settings: AppSettings) = file.writeText(json.encodeToString(settings))
}
