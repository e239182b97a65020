package info.allerel.player.ui

import info.allerel.player.Strings
import info.allerel.player.domain.AppSettingsStore
import info.allerel.player.domain.TrackPlayer
import info.allerel.player.models.AudioOutput
import info.allerel.player.models.AudioSelection
import info.allerel.player.models.MediaSourceState
import info.allerel.player.models.SettingsScreenState
import info.allerel.player.models.Track
import info.allerel.player.utils.Output
import java.awt.Rectangle
import java.io.File
import java.io.IOException
import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull

class FakeTrackPlayer : TrackPlayer {
    var failure: Exception? = null

    override suspend fun play(track: Track) = failure?.let { Result.failure<Unit>(it) } ?: Result.success(Unit)
}

class SettingsViewModelTest {
    private val speakers = AudioOutput("speakers", "Speakers")
    private val usb = AudioOutput("usb", "USB")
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
        suspend fun <T> expect(value: T, read: (SettingsScreenState) -> T) {
            withTimeoutOrNull(5000) { vm.settingsState.first { read(it) == value } }
            assertEquals(value, read(vm.settingsState.value))
        }

        expect(home.path + File.separator) { it.scanDirectory }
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
        expect(true to "no sound line") { it.hasError to it.errorMessage }
        player.failure = null
        controller.play(Track(1, "one", "one.wav", "one.wav"))
        expect(false to null) { it.hasError to it.errorMessage }

        repo.update { it.copy(showVisualizer = false, isMinimizeToTray = false) }
        expect(false to false) { it.showVisualizer to it.minimizeToTray }
        vm.setShowVisualizer(true)
        vm.setMinimizeToTray(true)
        vm.setShuffleMusic(false)
        vm.setCrossfadeDuration(7)
        expect(listOf(true, true, false, 7)) { listOf(it.showVisualizer, it.minimizeToTray, it.shuffleMusic, it.crossfadeDuration) }
        assertTrue(controller.visualizer.isShown && controller.tray.hidesWindow)
        assertEquals(true, withTimeoutOrNull(5000) { controller.playerState.first { it.minimizeToTray }.minimizeToTray })

        // The settings are stored: a new repository, as after a restart, reads them back.
        assertEquals(repo.settingsFlow.value, SettingsRepoImpl().settingsFlow.value)
    }

    @Test
    fun theSelectionIsTheListedOutputOfTheActiveIdAndNoneWhenItIsNotListed() {
        assertEquals(AudioSelection(usb), AudioSelection(speakers).runOp(listOf(speakers, usb), "usb"))
        assertEquals(AudioSelection(null), AudioSelection(speakers).runOp(listOf(usb), "speakers"))
    }
}
