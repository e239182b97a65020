package info.allerel.player.ui

import info.allerel.player.domain.events.PlayerEvent.ErrorEvent
import info.allerel.player.models.AudioOutput
import info.allerel.player.models.SettingsScreenState
import info.allerel.player.models.VideoOutput
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 *Thread-safe вьюмодель настроек
 *Взаимодействует с PlayerController и SettingsRepo для получения данных и выполнения действий
 *Строит Стейт окна настроек с использованием анонимных функций и экстеншн функций обновления стейта
 */
class SettingsViewModel(
    private val playerController: PlayerController,
    private val settingsRepository: SettingsRepo
) {
    private val _settingsState = MutableStateFlow(SettingsScreenState())
    val settingsState: StateFlow<SettingsScreenState> = _settingsState.asStateFlow()

    // Создаем независимый скоуп, так как вьюмодель не знает о композиции
    private val viewModelScope = CoroutineScope(Job() + Dispatchers.Main.immediate)
    private val isInitialized = AtomicBoolean(false)

    /**
     * The selection is computed from the state at call time, before updateState queues the write.
     */
    private val updateAudioOutputs = { list: List<AudioOutput>, id: String? ->
        val selection = _settingsState.value.audioOutputsData.selectActive(list, id)
        updateState {it.copy(
            audioOutputs = list,
            activeAudioUid = id,
            audioOutputsData = selection
        )}
    }

    /**
     * Collection starts at construction, in the viewmodel's own scope.
     */
    init {initialize()}

    // Применяет функцию обновления к текущему стейту в скоупе вьюмодели
    private fun updateState(reducer: suspend (SettingsScreenState) -> SettingsScreenState) {
        viewModelScope.launch {
            // The reducer reads the state when the coroutine runs, not when updateState is called.
            // All updates run on Main, so they are applied one after another unless a reducer
            // suspends.
            _settingsState.value = reducer(_settingsState.value)
        }
    }

    private fun initialize() {
        // compareAndSet lets only the first call subscribe to the flows, so repeated calls do not
        // add duplicate collectors.
        if (!isInitialized.compareAndSet(false, true)) return
        //Комбинируем потоки из плеер контроллера для обновления стейта
        // Создаем базовые потоки (обращаемся к свойствам интерфейса, а не стейтов плеера)
        val audioDataFlow = playerController.audioDataFlow
        val videoConfigStateFilteredFlow = playerController.videoConfigStateFiltered
        val playerEventFlow = playerController.playerErrorFlow
        //Сохраняем юзерфлоу
        val settingsFlow = settingsRepository.settingsFlow
        // Комбинируем в основной стейт
        audioDataFlow
            .onEach { data ->
                updateState {
                    it.copy(scanDirectory = data.scanDirectory)
                }
            }
            .launchIn(viewModelScope)

        // combine emits only after both flows have emitted once, then again whenever either
        // changes.
        audioDataFlow
            .combine(playerController.activeAudioUidFlow) { data, uid ->
            updateAudioOutputs(data.audioOutputs, uid)
        }.launchIn(viewModelScope)


        settingsFlow.onEach { settings ->
            updateState {it.copy(
                showVisualizer = settings.showVisualizer,
                shuffleVideo = settings.isShuffleVideo,
                shufflePhoto = settings.isShufflePhoto,
                useCrossfade = settings.isUseCrossfade,
                crossfadeDuration = settings.crossfadeDuration,
                minimizeToTray = settings.isMinimizeToTray
            )}
        }.launchIn(viewModelScope)


        // The settings value is ignored. Each settings emission reapplies the latest video config.
        videoConfigStateFilteredFlow
            .combine(settingsFlow) { videoConfig, _ ->
                updateState {it.copy(
                    videoOutputData = videoConfig.mediaSource,
                    audioOutputsData = videoConfig.audioSelection
                )}
            }.launchIn(viewModelScope)

        //Мы получаем из потока плеер ивентов последнюю ошибку и отображаем ее
        playerEventFlow.onEach { lastError ->
            updateState {
                // A null event clears both the error flag and the message.
                it.copy(
                    hasError = lastError is ErrorEvent,
                    errorMessage = lastError?.message
                )
            }
        }.launchIn(viewModelScope)

        // Обрабатываем ошибки
        viewModelScope.launch {
            // A second collector of the same flow. It sets only hasError and leaves errorMessage
            // to the collector above.
            playerEventFlow.collect { error ->  updateState {
                it.copy(hasError = error is ErrorEvent)
            } }
        }
        // The track the settings screen shows takes its texts from the player's track texts. They are
        // read before the update, so reading them cannot overwrite the updates made meanwhile.
        viewModelScope.launch {
            val track = MainDialogDataLambda().runWith(_settingsState.value).mainDialogData
            updateState { it.copy(mainDialogData = track) }
        }

    }


    fun setShowVisualizer(enabled: Boolean) {
        updateState {
            it.copy(showVisualizer = enabled)
        }
        // With Main.immediate, calling this on the main thread updates the state before the
        // controller call. From other threads the update is queued.
        playerController.setVisualizerState(enabled)
    }

    fun setShuffleMusic(enabled: Boolean) {
        updateState {
            it.copy(shuffleMusic = enabled)
        }
    }

    fun setShuffleVideo(enabled: Boolean) {
        updateState {
            it.copy(shuffleVideo = enabled)
        }
    }
    fun setCrossfadeDuration(durationMs: Int) {
        updateState {
            it.copy(crossfadeDuration = durationMs)
        }
    }

    fun setShufflePhoto(enabled: Boolean) {
        updateState {
            it.copy(shufflePhoto = enabled)
        }
    }

    fun setMinimizeToTray(enabled: Boolean) {
        updateState {
            it.copy(minimizeToTray = enabled)
        }
        playerController.hideToTray(enabled)
    }
    fun setLoading(value: Boolean) = updateState {
        it.copy(isLoading = value)
    }

    fun applyAudioOutput(output: AudioOutput){
        updateState { it.copy(
            audioOutputsData = it.audioOutputsData.copy(
                audioOutput = output
            )
        ) }
    }

    fun applyVideoOutput(output: VideoOutput){
        // mediaSource is read when this is called, outside the queued update, so it is the value
        // from before any pending updates.
        val mediaSource = _settingsState.value.videoOutputData
        updateState { it.copy(
            videoOutputData = mediaSource.copy(videoOutput = output)
        ) }
    }
}
