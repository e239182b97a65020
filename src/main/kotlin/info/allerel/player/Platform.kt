package info.allerel.player

/**
 * What the platform the program runs on offers the settings screen: whether its platform settings
 * (autorun, outputs, tray) are available, and the program's version.
 */
data class Platform(val isAvailable: Boolean, val versionName: String)
