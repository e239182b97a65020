package info.allerel.player.domain

import info.allerel.player.ui.SettingsRepoImpl
import info.allerel.player.utils.AppStorage
import java.io.File
import java.util.Properties
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/** What changed in the stored preferences. */
sealed interface PreferenceEvent {
    data object ThemeChanged : PreferenceEvent
}

/**
 * The app's stored preferences: the session token, who signed in with it, and whether this device
 * has signed up or in yet (session.properties in the storage folder), and the theme of the stored
 * [settings]. As the [SessionStore] the API client reads the token from here.
 */
class Preferences(private val settings: SettingsRepoImpl) : SessionStore {
    private val file = File(AppStorage.directoryPath(), "session.properties")
    private val values = Properties().apply { if (file.exists()) file.inputStream().use { load(it) } }
    private val events = MutableSharedFlow<PreferenceEvent>(extraBufferCapacity = 8)

    /** A device that has never signed up or in starts by choosing its business type. */
    fun isBusinessTypeRequired(): Boolean = read(REGISTERED) != "true"

    fun authToken(): String = read(TOKEN).orEmpty()

    /** Who is signed in, as the sign-up or sign-in named them; empty while nobody is. */
    fun profile(): String = read(PROFILE).orEmpty()

    /** Stores the token of a sign-up or sign-in and the [profile] it names; an empty one (log-out) forgets both. */
    fun setAuthToken(token: String, profile: String = "") = write {
        setProperty(TOKEN, token)
        setProperty(PROFILE, profile)
        if (token.isNotEmpty()) setProperty(REGISTERED, "true")
    }

    fun theme(): Theme = settings.settingsFlow.value.theme

    fun setTheme(theme: Theme) {
        settings.update { it.copy(theme = theme) }
        events.tryEmit(PreferenceEvent.ThemeChanged)
    }

    fun events(): Flow<PreferenceEvent> = events.asSharedFlow()

    override fun getToken(): String? = authToken().ifEmpty { null }

    override fun getVersion(): String = API_VERSION

    override fun getRequestTimeout(): Long? = null

    private fun read(key: String): String? = synchronized(values) { values.getProperty(key) }

    /** Applies [change] to the values and stores them, once per change. */
    private fun write(change: Properties.() -> Unit) = synchronized(values) {
        values.change()
        file.outputStream().use { values.store(it, null) }
    }

    private companion object {
        const val TOKEN = "token"
        const val PROFILE = "profile"
        const val REGISTERED = "registered"
        const val API_VERSION = "v1"
    }
}
