/*
 * Keeps the remote configuration for one source current and reports changes through configEvents.
 * refresh looks up the item for the current time, loads its config, arms three timers and emits
 * ConfigUpdated, or NoConfig when no item matches. Collectors started at construction react to
 * those timers. The content timer forces a refresh, the ads timer emits the pending slot and arms
 * the next one, and the schedule timer rechecks the subscription. currentConfig and currentSlot
 * are shared between the refresh coroutine and these collectors, and stop clears both along with
 * the timers.
 */
package info.allerel.player.domain

import info.allerel.player.network.Request
import info.allerel.player.models.AccessResult
import info.allerel.player.models.AdSlot
import info.allerel.player.models.ConfigEvent
import info.allerel.player.models.RemoteConfig
import info.allerel.player.utils.AppLogger
import info.allerel.player.utils.Clock
import info.allerel.player.utils.DurationFormatter

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

class ConfigRefresher(
    private val sourceId: String,
    private val repository: ConfigRepository,
    private val scope: CoroutineScope,
    private val contentLoader: ContentLoader,
    private val subscriptionChecker: ConfigurationUpdater,
    private val settings: AppPreferences,
    private val logger: AppLogger,
) : ConfigUpdater {

    /**
     * No replay, so subscribers only see later events; the one-slot extra buffer lets flushPending
     * use non-suspending tryEmit, which can fail if a previous event is still unconsumed.
     */
    private val eventFlow = MutableSharedFlow<ConfigEvent>(replay = 0, extraBufferCapacity = 1)

    override val configEvents: SharedFlow<ConfigEvent> get() = events

    private val events = eventFlow.asSharedFlow()
    private val contentTimer: TimerController = TimerControllerImpl(TimerController.Type.CONTENT)
    private val adsTimer: TimerController = TimerControllerImpl(TimerController.Type.ADS)
    private val scheduleTimer: TimerController = TimerControllerImpl(TimerController.Type.SCHEDULE)

    init {
        startCollectors()
    }

    private var job: Job? = null

    private var currentConfig: RemoteConfig? = null
    private var currentSlot: AdSlot? = null

    /**
     * Stops all timers and cancels any load still running, so two refreshes never arm timers
     * concurrently.
     */
    override fun refresh(force: Boolean) {
        stopTimers()
        job?.cancel()
        // The loader and repository calls run on the IO dispatcher.
        job = scope.launch(Dispatchers.IO) {
            val currentItem = repository.findItem(sourceId, Clock.now())
            if (currentItem == null) {
                currentConfig = null
                eventFlow.emit(ConfigEvent.NoConfig)
            } else {
                val config = contentLoader.load(
                    currentItem,
                    operateOnlyIfRemoteConfigUpdated = force,
                    Request(settings.requestTimeoutMillis())
                )
                currentConfig = config
                // Only the first slot counts, and only if it is the active one
                val matchingSlot = config.slots().firstOrNull()?.takeIf { it.time() == config.activeSlotTime() }

                // For example, slots at 10:00 and 11:00 with an active slot time of 10:00 give the
                // 10:00 slot, but only on a forced refresh; otherwise no slot goes with the
                // update.
                val pendingSlot = if (force) matchingSlot else null

                startPeriodTimer(config)
                startConfigTimer()
                eventFlow.emit(ConfigEvent.ConfigUpdated(config, pendingSlot))
                // Runs after the emit, so currentSlot is set only once subscribers already hold
                // the new config.
                scheduleNextSlot(config)
            }
        }
        job?.start()
    }

    /**
     * Loads every item for the source with one shared timeout; unlike refresh it leaves timers and
     * currentConfig untouched.
     */
    override suspend fun fetchConfigs(force: Boolean): List<RemoteConfig> {
        val request = Request(settings.requestTimeoutMillis())
        return repository.getItems(sourceId).map { item ->
            contentLoader.load(item, operateOnlyIfRemoteConfigUpdated = true, request, force)
        }
    }

    private fun scheduleNextSlot(config: RemoteConfig) {
        val now = Clock.now()
        // Strictly later than now, so a slot due at this exact moment is skipped; if none is left,
        // no ads timer is armed.
        val nextSlot = config.slots().firstOrNull { slot -> slot.time() > now }
        if (nextSlot != null) {
            currentSlot = nextSlot
            adsTimer.startAt(nextSlot.time())
        }
    }

    /**
     * Each timer gets its own child coroutine because collect suspends indefinitely and would
     * block the others.
     */
    private fun startCollectors() {
        scope.launch {
            launch {
                contentTimer.events.collect { event ->
                    if (event is TimerEvent.PeriodEnded) {
                        logger.log("Сработал таймер окончания периода")
                        refresh(force = true)
                    }
                }
            }
            launch {
                adsTimer.events.collect { event ->
                    if (event is TimerEvent.PeriodEnded) {
                        flushPending()
                    }
                }
            }
            launch {
                scheduleTimer.events.collect { event ->
                    if (event is TimerEvent.PeriodEnded) {
                        checkSubscription()
                    }
                }
            }
        }
    }

    /**
     * Emits the slot the ads timer was armed for, then arms the next one, so slots fire in a chain
     * until the config runs out.
     */
    private fun flushPending() {
        currentSlot?.let {
            eventFlow.tryEmit(ConfigEvent.SlotFlushed(it))
            currentSlot = null
        }
        currentConfig?.let { scheduleNextSlot(it) }
    }

    private suspend fun checkSubscription() {
        logger.log("Сработал таймер обновления конфигурации по времени")
        val result = subscriptionChecker.updateConfiguration(sourceId)
        // Every other result triggers a reload
        if (result is AccessResult.Allowed && result.allowed()) return
        refresh()
    }

    private fun startPeriodTimer(config: RemoteConfig) {
        // The delta is only used for the log line.
        val delta = config.periodEnd() - Clock.now()
        contentTimer.startAt(config.periodEnd())
        logger.log("Запуск таймера на конец периода: ${DurationFormatter.format(delta)}")
    }

    private fun startConfigTimer() {
        // Converts minutes to milliseconds, e.g. 15 minutes gives 900000.
        val intervalMillis = settings.updateIntervalMinutes() * 60 * 1000L
        scheduleTimer.start(intervalMillis)
        logger.log("Запущен таймер обновления конфигурации по времени, обновление конфигурации через ${settings.updateIntervalMinutes()} мин.")
    }

    /**
     * Clearing the state means a late timer event finds no slot or config to act on.
     */
    override fun stop() {
        stopTimers()
        currentConfig = null
        currentSlot = null
        job?.cancel()
        job = null
    }

    private fun stopTimers() {
        contentTimer.stop()
        adsTimer.stop()
        scheduleTimer.stop()
    }
}
