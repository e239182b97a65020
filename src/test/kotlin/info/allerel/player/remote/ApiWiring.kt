package info.allerel.player.remote

import info.allerel.player.ApiConfig
import info.allerel.player.AppConfig
import info.allerel.player.di.appModule
import info.allerel.player.domain.SessionStore
import info.allerel.player.logging.FileLogger
import info.allerel.player.utils.AppLogger
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.koin.core.Koin
import org.koin.core.KoinApplication
import org.koin.dsl.koinApplication
import org.koin.dsl.module

/** The session as the tests hold it: a token that sign-in sets, and version v1. */
class TestSession(var signedIn: String? = null) : SessionStore {
    override fun getToken() = signedIn
    override fun getVersion() = "v1"
    override fun getRequestTimeout() = 10_000L
}

/**
 * appModule joined as the program joins it, over a fresh storage folder, with every request sent to
 * [api] (the `player.api` setting). The log writes at once (an unconfined scope).
 */
class ApiWiring(api: String, val session: TestSession = TestSession()) {
    val home: File = Files.createTempDirectory("player").toFile()
    private val app: KoinApplication
    val koin: Koin get() = app.koin

    init {
        System.setProperty("player.api", api)
        System.setProperty("player.home", home.path)
        val platform = module {
            single { AppConfig("device-1", "Test model", ApiConfig("1.2.0")) }
            single<SessionStore> { session }
            single<AppLogger> { FileLogger(CoroutineScope(Dispatchers.Unconfined)) }
        }
        app = koinApplication { modules(appModule, platform) }
    }

    /** Drops the singletons, which Koin keeps in the (shared) module between applications. */
    fun close() {
        app.close()
        System.clearProperty("player.api")
    }

    fun log(): String = File(home, "log.txt").takeIf { it.exists() }?.readText().orEmpty()
}
