package info.allerel.player.domain

import info.allerel.player.utils.AppStorage
import java.io.File
import java.util.Properties

/**
 * What the configuration update keeps, in `preferences.properties` in the storage folder: the stored
 * configuration's version and the domain its files are served from. The device code the
 * configuration is asked for, and the request time limit, are the session's; the update interval is
 * the stored settings' one.
 */
class AppPreferences(private val session: SessionStore, private val settings: AppSettingsStore = AppSettingsStore()) {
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
    fun requestTimeoutMillis(): Long = session.getRequestTimeout() ?: 30_000L

    fun updateIntervalMinutes(): Int = settings.load().updateInterval

    @Synchronized
    private fun put(key: String, value: String) {
        values.setProperty(key, value)
        file.writer().use { values.store(it, null) }
    }
}
