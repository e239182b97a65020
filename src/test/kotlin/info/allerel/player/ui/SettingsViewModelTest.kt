/*
 * Tests SettingsViewModel and the settings screen against a PlayerControllerImpl built on
 * FakeTrackPlayer, two audio outputs and two side-by-side 800×600 screens. Settings are stored
 * under the player.home system property, which each test points at a fresh temp directory. That
 * way AppSettingsStore and new SettingsRepoImpl instances read what earlier steps wrote. The first
 * test drives the view model directly. The second installs the app modules into global Koin, which
 * stopKoin tears down after each test, and clicks through the screen. The third checks
 * AudioSelection.selectActive on its own.
 */
package info.allerel.player.ui

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.v2.runComposeUiTest
import info.allerel.player.StartInfo
import info.allerel.player.Strings
import info.allerel.player.di.platformModule
import info.allerel.player.domain.AppSettingsStore
import info.allerel.player.domain.PhotoRecord
import info.allerel.player.domain.Preferences
import info.allerel.player.domain.Theme
import info.allerel.player.domain.TrackPlayer
import info.allerel.player.installModules
import info.allerel.player.models.AudioOutput
import info.allerel.player.models.AudioSelection
import info.allerel.player.models.MediaSourceState
import info.allerel.player.models.Preferences.AutorunChanged
import info.allerel.player.models.SettingsScreenState
import info.allerel.player.models.Track
import info.allerel.player.remote.JavaSoundOutput
import info.allerel.player.utils.Output
import java.awt.Rectangle
import java.io.File
import java.io.IOException
import java.nio.file.Files
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.koin.dsl.bind
import org.koin.dsl.module

/**
 * play succeeds unless failure is set, in which case it returns that exception as a failed Result,
 * so a test can make playback fail on demand.
 */
class FakeTrackPlayer : TrackPlayer {
    var failure: Exception? = null

    override suspend fun play(track: Track) = failure?.let { Result.failure<Unit>(it) } ?: Result.success(Unit)
}

@OptIn(ExperimentalTestApi::class)
class SettingsViewModelTest {
    private val speakers = AudioOutput("speakers", "Speakers")
    private val usb = AudioOutput("usb", "USB")
    /**
     * The second screen starts at x = 800, exactly where the first, 800 wide, ends.
     */
    private val screens = listOf(Output("left", Rectangle(0, 0, 800, 600)), Output("right", Rectangle(800, 0, 800, 600)))

    @Test
    fun stateFollowsTheControllerAndTheStoredSettingsAndTheSettersChangeIt() = runBlocking {
        val home = Files.createTempDirectory("settings").toFile()
        System.setProperty("player.home", home.path)
        val player = FakeTrackPlayer()
        val controller = PlayerControllerImpl(player, listOf(speakers, usb), screens)
        val repo = SettingsRepoImpl(AppSettingsStore())
        repo.update {
            it.copy(showVisualizer = true, isShuffleVideo = false, isShufflePhoto = false, isUseCrossfade = false, crossfadeDuration = 4, isMinimizeToTray = true)
        }
        val vm = SettingsViewModel(controller, repo)
        // withTimeoutOrNull returns null instead of throwing when the value never arrives, so the
        // assertEquals after it reports the actual state in the failure.
        suspend fun <T> expect(value: T, read: (SettingsScreenState) -> T) {
            withTimeoutOrNull(5000) { vm.settingsState.first { read(it) == value } }
            assertEquals(value, read(vm.settingsState.value))
        }

        // scanDirectory is the player.home directory with a trailing separator.
        expect(home.path + File.separator) { it.scanDirectory }
        // With no choice made yet, the first listed output's id is the active one.
        expect(listOf(speakers, usb) to "speakers") { it.audioOutputs to it.activeAudioUid }
        expect(MediaSourceState(screens, screens[0])) { it.videoOutputData }
        expect(AudioSelection(speakers)) { it.audioOutputsData }
        expect(listOf(true, false, false, false, 4, true)) {
            listOf(it.showVisualizer, it.shuffleVideo, it.shufflePhoto, it.useCrossfade, it.crossfadeDuration, it.minimizeToTray)
        }
        expect(Track("Track", "Artist", "Playlist", "No content", Strings)) { it.mainDialogData }

        vm.applyAudioOutput(usb)
        expect(AudioSelection(usb)) { it.audioOutputsData }
        vm.applyVideoOutput(screens[1])
        expect(screens[1]) { it.videoOutputData.videoOutput }

        player.failure = IOException("no sound line")
        controller.play(Track(1, "one", "one.wav", "one.wav"))
        // A failed play puts the exception's message into the state, and the next successful play
        // clears both fields.
        expect(true to "no sound line") { it.hasError to it.errorMessage }
        player.failure = null
        controller.play(Track(1, "one", "one.wav", "one.wav"))
        expect(false to null) { it.hasError to it.errorMessage }

        // Changes made directly on the repository, not through the view model, also reach the
        // state.
        repo.update { it.copy(showVisualizer = false, isMinimizeToTray = false) }
        expect(false to false) { it.showVisualizer to it.minimizeToTray }
        vm.setShowVisualizer(true)
        vm.setMinimizeToTray(true)
        vm.setShuffleMusic(false)
        vm.setCrossfadeDuration(7)
        expect(listOf(true, true, false, 7)) { listOf(it.showVisualizer, it.minimizeToTray, it.shuffleMusic, it.crossfadeDuration) }
        // The setters act on the controller as well: the visualizer is shown and the tray hides
        // the window.
        assertTrue(controller.visualizer.isShown && controller.tray.hidesWindow)
        assertEquals(true, withTimeoutOrNull(5000) { controller.playerState.first { it.minimizeToTray }.minimizeToTray })

        // The settings are stored: a new repository, as after a restart, reads them back.
        assertEquals(repo.settingsFlow.value, SettingsRepoImpl().settingsFlow.value)
    }

    @AfterTest
    fun stop() = stopKoin()

    @Test
    fun theSettingsRouteShowsAndStoresEachChangeAndTheChosenScreenReachesThePhotoScreen() = runComposeUiTest {
        System.setProperty("player.home", Files.createTempDirectory("route").toString())
        // The extra module binds the test's controller as PlayerController, so the screen gets the
        // fake player with the fixed outputs and screens.
        installModules(listOf(platformModule(StartInfo(emptyArray())), module {
            single { PlayerControllerImpl(FakeTrackPlayer(), listOf(speakers, usb), screens) } bind PlayerController::class
        }))
        val koin = GlobalContext.get()
        // The name passed with the token is expected to appear on the screen below.
        koin.get<Preferences>().setAuthToken("t", "Café on Main St")
        setContent { SettingsScreen({}, {}) }
        // Waits until exactly one node shows the text, so both a missing node and a duplicate keep
        // it waiting until the timeout.
        fun shows(text: String) = waitUntil(timeoutMillis = 5_000) { onAllNodes(hasText(text)).fetchSemanticsNodes().size == 1 }

        onNodeWithText("Café on Main St").assertExists()
        // Shuffle music starts on, one click turns it off, and a fresh load from the store shows
        // the change was written at once.
        onNodeWithText("Shuffle music").performScrollTo().assertIsOn().performClick().assertIsOff()
        assertEquals(false, AppSettingsStore().load().isShuffleMusic)
        // The first node with a SetProgress action is taken as the crossfade slider, and setting
        // it to 20 gives "Crossfade: 20 s".
        onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))[0].performScrollTo()
            .performSemanticsAction(SemanticsActions.SetProgress) { it(20f) }
        onNodeWithText("Crossfade: 20 s").assertExists()
        // The tray's rows do not show headless; the route stores what the autorun switch sends.
        koin.get<SettingsChanges>().onEvent(AutorunChanged(true))
        assertEquals(20 to true, AppSettingsStore().load().let { it.crossfadeDuration to it.isAutorun })

        shows("left")
        onNodeWithText("Video and photo screen").performScrollTo().performClick()
        onNodeWithText("right").performClick()
        // Picking "right" in the screen menu makes it PhotoRecord's selected output.
        assertEquals(screens[1], koin.get<PhotoRecord>().selectedOutput())
        // The chosen sound device is the mixer that the program's TrackPlayerImpl plays the next track on.
        onNodeWithText("Sound device").performScrollTo().performClick()
        onNodeWithText("USB").performClick()
        // The audio output's id "usb", not its label "USB", becomes the mixer name.
        assertEquals("usb", koin.get<JavaSoundOutput>().mixerName)
        // Later settings emissions (a switch, the theme) keep both the switch and the chosen screen.
        onNodeWithText("Shuffle video").performScrollTo().performClick()
        koin.get<Preferences>().setTheme(Theme.LIGHT)
        shows("right")
        onNodeWithText("Shuffle music").assertIsOff()
    }

    @Test
    fun theSelectionIsTheListedOutputOfTheActiveIdAndNoneWhenItIsNotListed() {
        // selectActive ignores the current selection: it returns the listed output with the given
        // id, or null when no listed output has that id.
        assertEquals(AudioSelection(usb), AudioSelection(speakers).selectActive(listOf(speakers, usb), "usb"))
        assertEquals(AudioSelection(null), AudioSelection(speakers).selectActive(listOf(usb), "speakers"))
    }
}
