package info.allerel.player.utils

interface AppLogger {
    fun log(s: String)

    fun info(s: String)

    fun warn(s: String)

    fun error(s: String) = log(s)
}
