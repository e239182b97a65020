package info.allerel.player.domain

import info.allerel.player.utils.Clock
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

/** A timer that tells [events] when its time comes; starting it again replaces the time. */
interface TimerController {
    enum class Type { CONTENT, ADS, SCHEDULE }

    val events: Flow<TimerEvent>

    /** Fires once, when the clock reaches [time] (epoch milliseconds). */
    fun startAt(time: Long)

    /** Fires every [period] milliseconds from now on. */
    fun start(period: Long)

    fun stop()
}

sealed class TimerEvent {
    data object PeriodEnded : TimerEvent()
}

class TimerControllerImpl(type: TimerController.Type) : TimerController {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default + CoroutineName("timer-$type"))
    private val flow = MutableSharedFlow<TimerEvent>(extraBufferCapacity = 1)
    override val events: Flow<TimerEvent> = flow.asSharedFlow()
    private var job: Job? = null

    override fun startAt(time: Long) = launch {
        // A delay may end a little early; the event waits for the clock.
        while (Clock.now() < time) delay(time - Clock.now())
        flow.emit(TimerEvent.PeriodEnded)
    }

    override fun start(period: Long) = launch {
        while (true) {
            delay(period)
            flow.emit(TimerEvent.PeriodEnded)
        }
    }

    @Synchronized
    override fun stop() {
        job?.cancel()
        job = null
    }

    @Synchronized
    private fun launch(block: suspend CoroutineScope.() -> Unit) {
        job?.cancel()
        job = scope.launch(block = block)
    }
}
