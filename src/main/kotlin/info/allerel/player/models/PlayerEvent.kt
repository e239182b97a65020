package info.allerel.player.models

/** What the player's controls ask for. */
sealed interface PlayerEvent {
    /** The volume button: mute or unmute. */
    data object Mute : PlayerEvent
    data object Shuffle : PlayerEvent
    data object Repeat : PlayerEvent
    data object Queue : PlayerEvent

    /** The volume dialog's slider moved to [level] (0..1). */
    data class Volume(val level: Float) : PlayerEvent
}
