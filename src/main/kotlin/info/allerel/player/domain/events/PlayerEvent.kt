package info.allerel.player.domain.events

/** What the player reports; [message] says what went wrong, if anything. */
sealed interface PlayerEvent {
    val message: String?

    /** A track could not be played. */
    data class ErrorEvent(override val message: String?) : PlayerEvent
}
