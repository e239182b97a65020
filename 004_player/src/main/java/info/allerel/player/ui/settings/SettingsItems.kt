package info.allerel.player.ui.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import info.allerel.player.Dimens
import info.allerel.player.Strings
import info.allerel.player.models.SettingsScreenState
import info.allerel.player.theme.AppColors
import info.allerel.player.theme.AppTypography
import info.allerel.player.ui.EventHandler
import java.awt.SystemTray

// The rows of the settings screen. Each shows the settings its name stands for, read only; the
// clicks the screen takes are those SettingsCompactLayout hands on.

/** The optional settings (autorun and the tray) need a host with a system tray. */
@Composable
fun rememberOptionalSettingsAvailable(): State<Boolean> = remember { mutableStateOf(SystemTray.isSupported()) }

@Composable
fun SettingsScreenTitle(text: String) {
    Text(text, Modifier.padding(vertical = 16.dp), color = AppColors.Text.primary(), style = AppTypography.Headline.large)
}

/** Asks to sign in; shown while nobody is. */
@Composable
fun LoginBanner(modifier: Modifier) {
    Surface(modifier, color = AppColors.Background.secondary(), shape = RoundedCornerShape(Dimens.cornerRadius)) {
        Text(Strings.getSign_in_subtitle(), Modifier.padding(16.dp), color = AppColors.Text.primary(), style = AppTypography.Body.medium)
    }
}

@Composable
fun SettingsCard(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    Surface(modifier, color = AppColors.Background.secondary(), shape = RoundedCornerShape(Dimens.cornerRadius)) {
        Column(content = content)
    }
}

/** Who is signed in. */
@Composable
fun ProfileHeader(modifier: Modifier, profile: String) {
    Text(profile, modifier, color = AppColors.Text.primary(), style = AppTypography.Title.medium())
}

@Composable
fun SettingsDivider() {
    HorizontalDivider(color = AppColors.Surface.outline)
}

/** A row that shows [title] and [value]; a click on it calls [onClick]. */
@Composable
fun SettingsValueItem(title: String = "", value: String, onClick: () -> Unit) {
    ValueRow(title, value, Modifier.clickable(onClick = onClick))
}

@Composable
private fun ValueRow(title: String, value: String, modifier: Modifier = Modifier) {
    Row(modifier.fillMaxWidth().padding(16.dp)) {
        Text(title, Modifier.weight(1f), color = AppColors.Text.primary(), style = AppTypography.Body.medium)
        Text(value, color = AppColors.Content.secondary, style = AppTypography.Body.medium)
    }
}

@Composable
private fun ItemTitle(text: String, modifier: Modifier = Modifier.padding(vertical = 16.dp)) {
    Text(text, modifier.padding(horizontal = 16.dp), color = AppColors.Text.primary(), style = AppTypography.Body.medium)
}

/** A setting that is on or off, shown by its switch. */
@Composable
private fun SwitchRow(title: String, checked: Boolean) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(title, Modifier.weight(1f), color = AppColors.Text.primary(), style = AppTypography.Body.medium)
        Switch(checked = checked, onCheckedChange = null)
    }
}

@Composable
fun AccountSettingsItem(modifier: Modifier, state: SettingsScreenState, eventHandler: EventHandler) {
    ItemTitle(Strings.account, modifier)
}

/** The playback order (shuffles), the crossfade and autoplay. */
@Composable
fun PlaybackSettingsItem(state: SettingsScreenState, eventHandler: EventHandler) {
    Column(Modifier.padding(vertical = 8.dp)) {
        ItemTitle(Strings.getSettings_playback_sequence(), Modifier.padding(vertical = 8.dp))
        SwitchRow(Strings.getSettings_music_random(), state.shuffleMusic)
        SwitchRow(Strings.getSettings_video_random(), state.shuffleVideo)
        SwitchRow(Strings.getSettings_photo_random(), state.shufflePhoto)
        SwitchRow(Strings.getSettings_music_crossfade() + ": " + Strings.crossfadeInterval(state.crossfadeDuration), state.useCrossfade)
        SwitchRow(Strings.getSettings_autoplay_on_app_start(), state.autoPlayOnAppStart)
        SwitchRow(Strings.getSettings_autoplay_video_photo(), state.autoPlayVideoPhoto)
    }
}

@Composable
fun QualitySettingsItem(state: SettingsScreenState, eventHandler: EventHandler) {
    ItemTitle(Strings.quality)
}

/** The cache, and whether it is kept on external storage. */
@Composable
fun CacheSettingsItem(state: SettingsScreenState, eventHandler: EventHandler) {
    Column(Modifier.padding(vertical = 8.dp)) {
        ItemTitle(Strings.cache, Modifier.padding(vertical = 8.dp))
        SwitchRow(Strings.getSettings_use_external_storage(), state.saveToExternalStorage)
    }
}

@Composable
fun LanguageSettingsItem(state: SettingsScreenState, eventHandler: EventHandler) {
    ItemTitle(Strings.language)
}

@Composable
fun NotificationSettingsItem(state: SettingsScreenState, eventHandler: EventHandler) {
    ItemTitle(Strings.notifications)
}

/** Autorun and the tray: the host's facilities. */
@Composable
fun OptionalSettingsItem(state: SettingsScreenState, eventHandler: EventHandler) {
    Column(Modifier.padding(vertical = 8.dp)) {
        SwitchRow(Strings.getSettings_autorun_app(), state.autorun)
        SwitchRow(Strings.getSettings_minimize_to_tray(), state.minimizeToTray)
        SwitchRow(Strings.getSettings_minimize_on_start(), state.minimizeOnStart)
    }
}

/** The program's version. */
@Composable
fun DetailsSettingsItem(details: String, eventHandler: EventHandler) {
    ValueRow(Strings.getInformation(), Strings.versionName(details))
}

@Composable
fun SupportSettingsItem(eventHandler: EventHandler) {
    ItemTitle(Strings.getSign_in_support())
}

@Composable
fun LicensesItem(modifier: Modifier, onClick: () -> Unit) {
    ItemTitle(Strings.licenses, modifier.clickable(onClick = onClick).padding(vertical = 16.dp))
}
