package info.allerel.player.ui

// Stand-ins: the audio visualizer (a renderer) and the system tray (a host facility) are not
// rebuilt here. Each only keeps the flag the player last gave it.

/** Stand-in for the audio visualizer: whether it is shown. */
class Visualizer {
    @Volatile
    var isShown = false
        internal set
}

/** Stand-in for the system tray: whether the window hides to it. */
class Tray {
    @Volatile
    var hidesWindow = false
        internal set
}
