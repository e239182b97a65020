/*
 * Turns the program's start with the OS on or off, suspending.
 */
package info.allerel.player.autostart

interface Autostart {
    suspend fun enable()
    suspend fun disable()
}
