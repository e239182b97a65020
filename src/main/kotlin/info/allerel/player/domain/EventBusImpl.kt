/*
 * Broadcasts integer error events to collectors of events, and setEnabled switches that emission
 * on or off.
 */
package info.allerel.player.domain

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

class EventBusImpl : ErrorReporter {
    /**
     * tryEmit never suspends. If no collector exists, the event is discarded, since there is no
     * replay. If one slot is already waiting for a slow collector, the event is dropped.
     */
    private val _events = MutableSharedFlow<Int>(extraBufferCapacity = 1)
    val events = _events.asSharedFlow()

    // Events are emitted only while this flag is off.
    @Volatile
    private var isEnabled = false

    override fun emit(event: Int) {
        if (!isEnabled) {
            _events.tryEmit(event)
        }
    }

    fun setEnabled(enabled: Boolean) {
        isEnabled = enabled
    }
}
