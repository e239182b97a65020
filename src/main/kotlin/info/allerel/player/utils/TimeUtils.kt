package info.allerel.player.utils

import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import kotlin.math.abs

/** The time now, in epoch milliseconds. */
object Clock {
    fun now(): Long = System.currentTimeMillis()
}

/** A duration as [-]HH:mm:ss. */
object DurationFormatter {
    fun format(millis: Long): String {
        val seconds = abs(millis) / 1000
        return (if (millis < 0) "-" else "") + "%02d:%02d:%02d".format(seconds / 3600, seconds / 60 % 60, seconds % 60)
    }
}

object TimeUtils {
    /**
     * A local [date] (yyyy-MM-dd) and [time] (HH:mm or HH:mm:ss) in epoch milliseconds. As the end of a
     * period ([isEnd]), midnight is the end of that day.
     */
    fun toEpoch(date: String, time: String, isEnd: Boolean = false): Long {
        val localTime = LocalTime.parse(time)
        val day = LocalDate.parse(date).let { if (isEnd && localTime == LocalTime.MIDNIGHT) it.plusDays(1) else it }
        return day.atTime(localTime).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
    }
}
