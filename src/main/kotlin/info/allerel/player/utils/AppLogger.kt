/*
 * Logging contract; error forwards to log unless an implementation overrides it.
 */
package info.allerel.player.utils

interface AppLogger {
    fun log(message: String)

    fun info(message: String)

    fun warn(message: String)

    fun error(message: String) = log(message)
}
