/*
 * Starts the program as main() does, against an ApiStub and a temporary storage folder. It then
 * checks that every injected type resolves, that the start screen follows the stored auth token,
 * that the start banner reaches log.txt, and that a theme change redraws App. The system
 * properties are set before installModules runs in the constructor, because the storage folder and
 * API address are read from them. Each test instance builds its own Koin context, and stopKoin in
 * stop() tears it down again.
 */
package info.allerel.player

import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.v2.runComposeUiTest
import info.allerel.player.di.platformModule
import info.allerel.player.domain.AppVersionReporter
import info.allerel.player.domain.ConfigRepository
import info.allerel.player.domain.ConfigUpdater
import info.allerel.player.domain.ConfigurationUpdater
import info.allerel.player.domain.ErrorReporter
import info.allerel.player.domain.PhotoRecord
import info.allerel.player.domain.PlaylistInfoRepository
import info.allerel.player.domain.Preferences
import info.allerel.player.domain.RemoteApi
import info.allerel.player.domain.Theme
import info.allerel.player.domain.TrackPlayer
import info.allerel.player.domain.repository.PhotoRepository
import info.allerel.player.stubs.ApiStub
import info.allerel.player.ui.PlayerControllerImpl
import info.allerel.player.ui.SettingsRepoImpl
import info.allerel.player.ui.SettingsViewModel
import info.allerel.player.utils.AppLogger
import java.io.File
import java.nio.file.Files
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertNotEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import org.jetbrains.compose.resources.getString
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin

/** The program's start as main() joins it: appModule and the platform module, then App. */
@OptIn(ExperimentalTestApi::class)
class StartTest {
    /**
     * A new stub is started for each test instance, and stop() shuts it down.
     */
    private val stub = ApiStub().start()
    init {
        // The storage folder is the companion's, so both tests share it.
        System.setProperty("player.home", home.path)
        System.setProperty("player.api", stub.baseUrl)
        installModules(listOf(platformModule(StartInfo(arrayOf("--autostart=true")))))
    }

    /**
     * Read after installModules, so GlobalContext already holds the started application.
     */
    private val koin = GlobalContext.get()
    private val preferences: Preferences = koin.get()

    @AfterTest
    fun stop() {
        stopKoin()
        System.clearProperty("player.api")
        stub.stop()
    }

    @Test
    fun everyScreenResolvesAndTheStartRouteFollowsThePreferencesInAppsOrder() = runComposeUiTest {
        // Resolving each type fails the test if a binding is missing from the joined modules.
        listOf(RemoteApi::class, Preferences::class, PlaylistInfoRepository::class, TrackPlayer::class, AppLogger::class,
            PhotoRecord::class, PhotoRepository::class, AppVersionReporter::class, ErrorReporter::class, StartInfo::class,
            ConfigUpdater::class, ConfigurationUpdater::class, ConfigRepository::class, SettingsViewModel::class, SettingsRepoImpl::class, PlayerControllerImpl::class)
            .forEach { koin.get<Any>(it) }
        // Bumping start changes the key, which discards App's composition and builds it again, so
        // the new preferences are read as at a fresh start.
        var start by mutableIntStateOf(0)
        setContent { key(start) { App(800, 600) } }
        // A new device signs up first; one signed out signs in; one signed in goes to its playlists.
        fun ComposeUiTest.shows(text: String) = waitUntil(timeoutMillis = 5_000) { onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }
        shows(runBlocking { getString(Strings.ResourceKeys.signUpBusinessTypeTitle) })
        // A token that is set and then cleared is expected to lead to the sign-in screen rather
        // than to sign-up.
        preferences.setAuthToken("t")
        preferences.setAuthToken("")
        start++
        shows(runBlocking { getString(Strings.ResourceKeys.signInPhone) })
        // The stub's signUp returns a pair whose second item is the token. Storing it should bring
        // App to the playlists, checked by the name of playlist 1.
        preferences.setAuthToken(stub.state.signUp("1", "1").second)
        start++
        shows(stub.state.playlists.getValue(1).name)
        val log = File(home, "log.txt")
        // The banner may land after the UI shows, so the test polls for the autostart line before
        // it checks the version line.
        waitUntil(timeoutMillis = 5_000) { log.exists() && "автозапуск: да" in log.readText() }
        assertTrue(log.readText().contains("Player версия: 1.0.0"))
    }

    // One storage folder for both tests: the start banner is written once per process, by either.
    private companion object {
        val home: File = Files.createTempDirectory("player").toFile()
    }

    @Test
    fun aThemeChangeReachesApp() = runComposeUiTest {
        preferences.setTheme(Theme.LIGHT)
        setContent { App(400, 300) }
        waitForIdle()
        // A pixel near the top-left corner is sampled before and after the change; a different
        // colour shows that App redrew with the new theme.
        val light = onRoot().captureToImage().toPixelMap()[5, 5]
        preferences.setTheme(Theme.DARK)
        waitForIdle()
        assertNotEquals(light, onRoot().captureToImage().toPixelMap()[5, 5])
    }
}
