package info.allerel.player.ui

/** Takes what the user does on a screen (PlayerEvent, NavigationEvents, PlaylistEvents, Preferences...). */
fun interface EventHandler {
    fun onEvent(event: Any)
}
