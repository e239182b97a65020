/*
 * The three operating systems the player tells apart for autostart.
 */
package info.allerel.player.autostart

enum class OperatingSystem {
    Windows,
    MacOS,
    Linux,
}
