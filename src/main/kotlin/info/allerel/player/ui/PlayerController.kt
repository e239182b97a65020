package info.allerel.player.ui

import info.allerel.player.domain.events.PlayerEvent
import info.allerel.player.models.AudioOutput
import info.allerel.player.models.AudioSelection
import info.allerel.player.models.MediaSourceState
import kotlinx.coroutines.flow.Flow

/** The player as the settings screen sees it: what it plays on, its last error, and two options. */
interface PlayerController {
    val audioDataFlow: Flow<AudioData>
    val videoConfigStateFiltered: Flow<VideoConfig>

    /** The last error; null once a track plays again. */
    val playerErrorFlow: Flow<PlayerEvent?>
    val activeAudioUidFlow: Flow<String?>

    fun setVisualizerState(enabled: Boolean)

    fun hideToTray(enabled: Boolean)
}

/** The folder the player scans for media, and the machine's audio outputs. */
data class AudioData(val scanDirectory: String, val audioOutputs: List<AudioOutput>)

/** Where video plays: the screen, and the audio output beside it. */
data class VideoConfig(val mediaSource: MediaSourceState, val audioSelection: AudioSelection)
