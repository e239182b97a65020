/*
 * Routes each settings input from the compact layout to the place where it takes effect.
 * SettingsScreen rebuilds one screen state on every recomposition from two sources: the stored
 * settings and the view model's live state. The screen handles the theme dialog, the footer action
 * and two log-only events itself, and passes every other event to SettingsChanges.onEvent.
 * SettingsChanges writes through SettingsRepoImpl.update, which saves each value before it
 * publishes it, so a collector of settingsFlow only ever sees values that are already stored.
 */
package info.allerel.player.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import info.allerel.player.Platform
import info.allerel.player.Strings
import info.allerel.player.domain.ConfigUpdater
import info.allerel.player.domain.PhotoRecord
import info.allerel.player.domain.Preferences
import info.allerel.player.domain.RemoteApi
import info.allerel.player.domain.Theme
import info.allerel.player.models.Capabilities
import info.allerel.player.models.Preferences as SettingsEvent
import info.allerel.player.models.SettingsScreenState
import info.allerel.player.remote.JavaSoundOutput
import info.allerel.player.ui.settings.EqualizerData
import info.allerel.player.ui.settings.SettingsCompactLayout
import info.allerel.player.utils.AppLogger
import kotlinx.coroutines.launch
import org.koin.compose.koinInject

/**
 * Hands each settings change on: to the view model's setter and into the stored settings, which keep
 * it after a restart. A chosen output also goes to the player (the sound device to the sound output that
 * tracks play on), and the chosen screen to the photo screen.
 */
class SettingsChanges(
    private val viewModel: SettingsViewModel,
    private val settings: SettingsRepoImpl,
    private val player: PlayerControllerImpl,
    private val photoRecord: PhotoRecord,
    private val sound: JavaSoundOutput,
) : EventHandler {
    /**
     * The parameter is Any and the when has no else branch, so an event of any other type passes
     * through with no effect. This includes the events the screen handles itself.
     */
    override fun onEvent(event: Any) {
        when (event) {
            is SettingsEvent.ShuffleMusicChanged -> {
                viewModel.setShuffleMusic(event.enabled)
                settings.update { it.copy(isShuffleMusic = event.enabled) }
            }
            is SettingsEvent.ShuffleVideoChanged -> {
                viewModel.setShuffleVideo(event.enabled)
                settings.update { it.copy(isShuffleVideo = event.enabled) }
            }
            is SettingsEvent.ShufflePhotoChanged -> {
                viewModel.setShufflePhoto(event.enabled)
                settings.update { it.copy(isShufflePhoto = event.enabled) }
            }
            is SettingsEvent.CrossfadeDurationChanged -> {
                viewModel.setCrossfadeDuration(event.seconds)
                settings.update { it.copy(crossfadeDuration = event.seconds) }
            }
            is SettingsEvent.ShowVisualizerChanged -> {
                viewModel.setShowVisualizer(event.enabled)
                settings.update { it.copy(showVisualizer = event.enabled) }
            }
            is SettingsEvent.MinimizeToTrayChanged -> {
                viewModel.setMinimizeToTray(event.enabled)
                settings.update { it.copy(isMinimizeToTray = event.enabled) }
            }
            is SettingsEvent.UseCrossfadeChanged -> settings.update { it.copy(isUseCrossfade = event.enabled) }
            is SettingsEvent.AutoPlayOnAppStartChanged -> settings.update { it.copy(isAutoPlayOnAppStart = event.enabled) }
            is SettingsEvent.AutoPlayVideoPhotoChanged -> settings.update { it.copy(isAutoPlayVideoPhoto = event.enabled) }
            is SettingsEvent.AutorunChanged -> settings.update { it.copy(isAutorun = event.enabled) }
            is SettingsEvent.MinimizeOnStartChanged -> settings.update { it.copy(isMinimizeOnStart = event.enabled) }
            is SettingsEvent.AudioOutputChosen -> {
                // A chosen sound device is not stored. It goes to the view model and to the
                // player, which makes it active and puts it in the video config. The sound output
                // also takes the output id as its mixerName.
                viewModel.applyAudioOutput(event.output)
                player.useAudioOutput(event.output)
                sound.mixerName = event.output.id
            }
            is SettingsEvent.VideoOutputChosen -> {
                // A chosen screen is likewise not stored. Besides the view model and the player,
                // it is handed to the PhotoRecord that PhotoScreenWinLinux reads through
                // selectedOutput() to place its window.
                viewModel.applyVideoOutput(event.output)
                player.useVideoOutput(event.output)
                photoRecord.select(event.output)
            }
        }
    }
}

/**
 * The settings: the stored ones with the view model's live values (outputs, last error) over them.
 * Each change goes through [SettingsChanges]; picking a theme stores it (App follows); the footer
 * action logs out, forgets the token and stops the configuration refresh.
 */
@Composable
fun SettingsScreen(onPopBackStack: () -> Unit, onLoggedOut: () -> Unit) {
    val viewModel: SettingsViewModel = koinInject()
    val settings: SettingsRepoImpl = koinInject()
    val changes: SettingsChanges = koinInject()
    val platform: Platform = koinInject()
    val capabilities: Capabilities<EqualizerData> = koinInject()
    val preferences: Preferences = koinInject()
    val api: RemoteApi = koinInject()
    val refresher: ConfigUpdater = koinInject()
    val logger: AppLogger = koinInject()
    val scope = rememberCoroutineScope()
    // Both flows are collected as state, so a new value from either one recomposes the screen and
    // rebuilds state below.
    val screen by viewModel.settingsState.collectAsState()
    val stored by settings.settingsFlow.collectAsState()
    var themeDialog by remember { mutableStateOf(false) }
    // Starts from the stored settings, then overrides the fields the view model owns live. Any
    // field not listed here keeps the value that fromSettings gave it.
    val state = SettingsScreenState.fromSettings(stored, platform, capabilities).copy(
        scanDirectory = screen.scanDirectory,
        mainDialogData = screen.mainDialogData,
        showVisualizer = screen.showVisualizer,
        audioOutputs = screen.audioOutputs,
        activeAudioUid = screen.activeAudioUid,
        audioOutputsData = screen.audioOutputsData,
        videoOutputData = screen.videoOutputData,
        hasError = screen.hasError,
        errorMessage = screen.errorMessage,
        isLoggedIn = preferences.authToken().isNotEmpty(),
        profile = preferences.profile(),
        showThemeDialog = themeDialog,
    )
    Column(Modifier.fillMaxSize()) {
        TextButton(onClick = onPopBackStack) { Text(Strings.getTooltip_back()) }
        // Theme, footer and the two log-only events stop at this screen; everything else is
        // forwarded.
        SettingsCompactLayout(state) { event ->
            when (event) {
                SettingsEvent.ThemeClicked -> themeDialog = true
                // The steps run in order in one coroutine: server logout, stopping the config
                // refresh, clearing the stored token, then navigation. If a step throws, the later
                // steps do not run and onLoggedOut is not called.
                SettingsEvent.FooterActionClicked -> scope.launch {
                    api.logout()
                    refresher.stop()
                    preferences.setAuthToken("")
                    onLoggedOut()
                }
                SettingsEvent.OpenLicenses, SettingsEvent.OptionalSettingsUnavailable -> logger.log("Настройки: $event")
                else -> changes.onEvent(event)
            }
        }
    }
    // Visibility comes from state.showThemeDialog, which mirrors themeDialog. Dismissing the
    // dialog, cancelling it or picking a theme all set it back to false.
    if (state.showThemeDialog) AlertDialog(
        onDismissRequest = { themeDialog = false },
        title = { Text(Strings.getSettings_theme_title()) },
        text = {
            Column {
                // The buttons follow the Theme enum's order. The when below must name every entry,
                // so a new Theme value needs a label there before this compiles.
                Theme.entries.forEach { theme ->
                    TextButton(onClick = {
                        preferences.setTheme(theme)
                        themeDialog = false
                    }) {
                        Text(when (theme) {
                            Theme.SYSTEM -> Strings.themeSystem
                            Theme.LIGHT -> Strings.themeLight
                            Theme.DARK -> Strings.themeDark
                        })
                    }
                }
            }
        },
        confirmButton = { TextButton(onClick = { themeDialog = false }) { Text(Strings.getButton_cancel()) } },
    )
}
