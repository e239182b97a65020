package info.allerel.player.autostart

/**
 * What the autostart entries need of the program: its name and the path of its executable.
 */
data class AppInfo(val name: String, val path: String)
