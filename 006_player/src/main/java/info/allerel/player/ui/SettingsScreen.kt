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
import info.allerel.player.StartInfo
import info.allerel.player.Strings
import info.allerel.player.domain.ConfigUpdater
import info.allerel.player.domain.Preferences
import info.allerel.player.domain.RemoteApi
import info.allerel.player.domain.Theme
import info.allerel.player.models.Preferences as SettingsEvent
import info.allerel.player.ui.settings.SettingsCompactLayout
import info.allerel.player.utils.AppLogger
import kotlinx.coroutines.launch
import org.koin.compose.koinInject

/**
 * The settings over SettingsViewModel, with the stored theme and autorun. Picking a theme stores it
 * (App follows); the footer action logs out, forgets the token and stops the configuration refresh.
 */
@Composable
fun SettingsScreen(onPopBackStack: () -> Unit, onLoggedOut: () -> Unit) {
    val viewModel: SettingsViewModel = koinInject()
    val settings: SettingsRepoImpl = koinInject()
    val preferences: Preferences = koinInject()
    val api: RemoteApi = koinInject()
    val refresher: ConfigUpdater = koinInject()
    val logger: AppLogger = koinInject()
    val scope = rememberCoroutineScope()
    val screen by viewModel.settingsState.collectAsState()
    val stored by settings.settingsFlow.collectAsState()
    var themeDialog by remember { mutableStateOf(false) }
    val state = screen.copy(
        theme = stored.theme,
        autorun = stored.isAutorun,
        versionName = StartInfo.APP_VERSION,
        isLoggedIn = preferences.authToken().isNotEmpty(),
        showThemeDialog = themeDialog,
    )
    Column(Modifier.fillMaxSize()) {
        TextButton(onClick = onPopBackStack) { Text(Strings.getTooltip_back()) }
        SettingsCompactLayout(state) { event ->
            when (event) {
                SettingsEvent.ThemeClicked -> themeDialog = true
                SettingsEvent.FooterActionClicked -> scope.launch {
                    api.logout()
                    refresher.stop()
                    preferences.setAuthToken("")
                    onLoggedOut()
                }
                else -> logger.log("Настройки: $event")
            }
        }
    }
    if (state.showThemeDialog) AlertDialog(
        onDismissRequest = { themeDialog = false },
        title = { Text(Strings.getSettings_theme_title()) },
        text = {
            Column {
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
