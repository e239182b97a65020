package info.allerel.player.ui

import info.allerel.player.domain.TrackPlayer
import info.allerel.player.domain.events.PlayerEvent
import info.allerel.player.models.AudioOutput
import info.allerel.player.models.AudioSelection
import info.allerel.player.models.MediaSourceState
import info.allerel.player.models.PlayerState
import info.allerel.player.models.Track
import info.allerel.player.models.VideoOutput
import info.allerel.player.utils.AppStorage
import info.allerel.player.utils.OutputsProvider
import javax.sound.sampled.AudioSystem
import javax.sound.sampled.Line
import javax.sound.sampled.SourceDataLine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.jetbrains.compose.resources.StringResource

/**
 * The player's state holder. It plays through [trackPlayer] and reports a failed play as the last
 * error; it plays on the machine's sound devices ([audioOutputs], the first one active) and shows
 * video on the desktop's screens ([videoOutputs], the first one chosen). Each action changes
 * [playerState] through its reducer, one action after another in the order they were asked.
 */
class PlayerControllerImpl(
    private val trackPlayer: TrackPlayer,
    audioOutputs: List<AudioOutput> = mixerOutputs(),
    videoOutputs: List<VideoOutput> = OutputsProvider.outputs(),
) : PlayerController {
    val visualizer = Visualizer()
    val tray = Tray()

    private val state = MutableStateFlow(PlayerState())
    val playerState: StateFlow<PlayerState> = state.asStateFlow()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default.limitedParallelism(1))
    private val mutex = Mutex()

    private val error = MutableStateFlow<PlayerEvent?>(null)
    override val playerErrorFlow: StateFlow<PlayerEvent?> = error.asStateFlow()
    override val audioDataFlow: StateFlow<AudioData> =
        MutableStateFlow(AudioData(AppStorage.directoryPath(), audioOutputs))
    private val activeAudioUid = MutableStateFlow(audioOutputs.firstOrNull()?.id)
    override val activeAudioUidFlow: StateFlow<String?> = activeAudioUid.asStateFlow()

    private val videoConfigState = MutableStateFlow(
        VideoConfig(MediaSourceState(videoOutputs, videoOutputs.firstOrNull()), AudioSelection(audioOutputs.firstOrNull()))
    )

    /** The video config while the desktop has a screen to show video on. */
    override val videoConfigStateFiltered = videoConfigState.filter { it.mediaSource.videoOutputs.isNotEmpty() }

    suspend fun play(track: Track): Result<Unit> = trackPlayer.play(track).also { result ->
        error.value = result.exceptionOrNull()?.let { PlayerEvent.ErrorEvent(it.message) }
    }

    /** Makes [output] the active sound device. */
    fun useAudioOutput(output: AudioOutput) {
        activeAudioUid.value = output.id
        videoConfigState.update { it.copy(audioSelection = AudioSelection(output)) }
    }

    /** Makes [output] the screen that video and photos are shown on. */
    fun useVideoOutput(output: VideoOutput) =
        videoConfigState.update { it.copy(mediaSource = it.mediaSource.copy(videoOutput = output)) }

    override fun setVisualizerState(enabled: Boolean) {
        visualizer.isShown = enabled
    }

    override fun hideToTray(enabled: Boolean) {
        tray.hidesWindow = enabled
        if (enabled) update(EnableMinimizeToTrayLambda()::invoke) else update { it.copy(minimizeToTray = false) }
    }

    /** Shows a track that loads, with the [pending] text beside the loading ones. */
    fun load(pending: StringResource) = update(LoadStateLambda(pending)::invoke)

    fun clearNext() = update(ClearNextLambda()::runWith)

    fun setCrossfade(enabled: Boolean) = update(SetCrossfadeLambda(enabled)::invoke)

    fun enableAutorun() = update(EnableAutorunLambda()::invoke)

    fun setAutoPlayOnAppStart(enabled: Boolean) = update(SetAutoPlayOnAppStartLambda(enabled)::invoke)

    fun setHardwareAcceleration(enabled: Boolean) = update(SetHardwareAccelerationLambda(enabled)::runWith)

    fun setExportMode(enabled: Boolean) = update(SetExportModeLambda(enabled)::runWith)

    fun setExportProgress(counter: Int) = update(SetExportProgressLambda(counter)::runWith)

    fun setFloatingPlayerPos(position: Int) = update(SetFloatingPlayerPosLambda(position)::runWith)

    fun setLastDisplayedPairIndex(index: Int) = update(SetLastDisplayedPairIndexLambda(index)::runWith)

    private fun update(reducer: suspend (PlayerState) -> PlayerState): Job = scope.launch {
        mutex.withLock { state.value = reducer(state.value) }
    }
}

/** The machine's sound devices: the mixers that take a line to play on. */
private fun mixerOutputs(): List<AudioOutput> = AudioSystem.getMixerInfo()
    .filter { AudioSystem.getMixer(it).isLineSupported(Line.Info(SourceDataLine::class.java)) }
    .map { AudioOutput(id = it.name, description = it.description) }
