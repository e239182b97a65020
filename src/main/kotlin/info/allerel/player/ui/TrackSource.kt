package info.allerel.player.ui

/** Where a track the player shows comes from. */
enum class TrackSource { PLAYER }
