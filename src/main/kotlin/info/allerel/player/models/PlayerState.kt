package info.allerel.player.models

/** The player's state: its track, the options it plays with, and where its views stand. */
data class PlayerState(
    val track: Track? = null,
    val next: Boolean = false,
    val minimizeToTray: Boolean = false,
    val useCrossfade: Boolean = false,
    val autorun: Boolean = false,
    val autoPlayOnAppStart: Boolean = false,
    val useHardwareAcceleration: Boolean = false,
    val isExportMode: Boolean = false,
    val exportProgressCounter: Int = 0,
    val floatingPlayerPos: Int = 0,
    val lastDisplayedPairIndex: Int = 0,
)
