package info.allerel.player.models

import info.allerel.player.ui.TrackSource
import info.allerel.player.utils.Output

/** A sound device of the machine; [id] tells it apart. */
data class AudioOutput(val id: String, val description: String)

/** A video output is a screen of the desktop. */
typealias VideoOutput = Output

/** The audio output chosen to play on. */
data class AudioSelection(val audioOutput: AudioOutput? = null) {
    /** The selection for the outputs [list] with the active one [id]: the output of that id, if listed. */
    fun selectActive(list: List<AudioOutput>, id: String?) = copy(audioOutput = list.firstOrNull { it.id == id })
}

/** The screens video can play on, and the one chosen. */
data class MediaSourceState(
    val videoOutputs: List<VideoOutput> = emptyList(),
    val videoOutput: VideoOutput? = null,
)

/** How fast the stored media may be downloaded. */
enum class DownloadSpeedLimit { UNLIMITED }

/** Whether the machine supports the feature [T]. */
class Capabilities<T>(private val supported: Boolean) {
    fun isSupported() = supported
}

/** The sources a track is given, by name. */
enum class TrackSources(val source: TrackSource) {
    Default(TrackSource.PLAYER),
}
