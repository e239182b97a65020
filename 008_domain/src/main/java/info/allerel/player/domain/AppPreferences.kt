package info.allerel.player.domain

import info.allerel.player.utils.AppStorage
import java.io.File
import java.util.Properties

/**
 * What the configuration update keeps, in `preferences.properties` in the storage folder: the stored
 * configuration's version and the domain its files are served from, and the request time limit and
 * update interval (defaults unless set there). The device code the configuration is asked for is
 * the session's token.
 */
class AppPreferences(private val session: SessionStore) {
    /** This device as the API knows it: [code] addresses its configuration. */
    class Device(val code: String)

    private val file = File(AppStorage.directoryPath(), "preferences.properties")
    private val values = Properties().apply { if (file.isFile) file.reader().use { load(it) } }

    /** 0 while no configuration is stored. */
    fun getVersion(): Long = values.getProperty("version")?.toLong() ?: 0L

    fun setVersion(version: Long) = put("version", version.toString())

    fun getDevice() = Device(session.getToken().orEmpty())

    fun setDomain(domain: String) = put("domain", domain)

    /** The time limit of a request, in milliseconds. */
    fun requestSettings(): Long = values.getProperty("requestTimeoutMillis")?.toLong() ?: 30_000L

    fun updateIntervalMinutes(): Int = values.getProperty("updateIntervalMinutes")?.toInt() ?: 15

    @Synchronized
    private fun put(key: String, value: String) {
        values.setProperty(key, value)
        file.writer().use { values.store(it, null) }
    }
}
