/*
 * Formats the current local date and time to the millisecond, as yyyy-MM-dd HH:mm:ss.SSS.
 */
package info.allerel.player.utils

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

object Timestamps {
    private val format = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS")

    fun now(): String = LocalDateTime.now().format(format)
}
