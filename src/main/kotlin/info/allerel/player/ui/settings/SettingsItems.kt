/*
 * The building blocks the settings screen arranges: a card, a divider, a title, a value row, a
 * switch row and a dropdown choice, plus the item groups built from them. The rows hold no setting
 * values of their own. Each control shows a field of SettingsScreenState, so a change appears only
 * when a new state comes back. The only local state is a dropdown's expanded flag and the
 * remembered check for tray support.
 */
package info.allerel.player.ui.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Slider
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import info.allerel.player.Dimens
import info.allerel.player.Strings
import info.allerel.player.models.AudioOutput
import info.allerel.player.models.Preferences
import info.allerel.player.models.SettingsScreenState
import info.allerel.player.models.VideoOutput
import info.allerel.player.theme.AppColors
import info.allerel.player.theme.AppTypography
import info.allerel.player.ui.EventHandler
import info.allerel.player.ui.components.BaseSliderComposables
import info.allerel.player.ui.components.InfoViewTextWithSwitchAndSliderComposables
import info.allerel.player.ui.components.InfoViewTextWithSwitchComposables
import java.awt.SystemTray
import kotlin.math.roundToInt

// The rows of the settings screen. Each shows the settings its name stands for; a row with a
// setting behind it sends each change to the eventHandler as a Preferences event with the new value.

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

/**
 * Surface clips the content to the rounded shape, and the Column stacks the children in the order
 * the caller gives them.
 */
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
    // The clickable modifier comes before ValueRow's width and padding, so the whole padded row is
    // the click target.
    ValueRow(title, value, Modifier.clickable(onClick = onClick))
}

@Composable
private fun ValueRow(title: String, value: String, modifier: Modifier = Modifier) {
    Row(modifier.fillMaxWidth().padding(16.dp)) {
        // The weighted title takes the leftover width and pushes the value to the row's end. With
        // the default empty title, as the footer action uses, the value still sits at the right.
        Text(title, Modifier.weight(1f), color = AppColors.Text.primary(), style = AppTypography.Body.medium)
        Text(value, color = AppColors.Content.secondary, style = AppTypography.Body.medium)
    }
}

@Composable
private fun ItemTitle(text: String, modifier: Modifier = Modifier.padding(vertical = 16.dp)) {
    // Horizontal padding is always added after whatever modifier the caller passed.
    Text(text, modifier.padding(horizontal = 16.dp), color = AppColors.Text.primary(), style = AppTypography.Body.medium)
}

/**
 * A setting that is on or off, shown by its switch after the row's [indicator]; a click on the row
 * sends the new value to [onChange]. Without [onChange] the row is read only.
 */
@Composable
private fun SwitchRow(
    title: String,
    checked: Boolean,
    indicator: @Composable () -> Unit = InfoViewTextWithSwitchComposables.infoViewTextWithSwitchLambda,
    onChange: ((Boolean) -> Unit)? = null,
) {
    Row(
        Modifier.fillMaxWidth()
            .toggleable(checked, enabled = onChange != null, role = Role.Switch) { onChange?.invoke(it) }
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        indicator()
        Text(title, Modifier.weight(1f).padding(horizontal = 8.dp), color = AppColors.Text.primary(), style = AppTypography.Body.medium)
        // A null `onCheckedChange` makes the Switch display-only, so each click is handled once,
        // by the row.
        Switch(checked = checked, onCheckedChange = null, enabled = onChange != null)
    }
}

/** The crossfade: its switch, and a slider that sets its duration over its range in its steps. */
@Composable
private fun CrossfadeRow(state: SettingsScreenState, eventHandler: EventHandler) {
    // The range bounds and the step size are integer seconds.
    val range = state.crossfadeDurationRange
    SwitchRow(
        Strings.getSettings_music_crossfade() + ": " + Strings.crossfadeInterval(state.crossfadeDuration),
        state.useCrossfade,
        InfoViewTextWithSwitchAndSliderComposables.infoViewTextWithSwitchAndSliderLambda,
    ) { eventHandler.onEvent(Preferences.UseCrossfadeChanged(it)) }
    Slider(
        value = state.crossfadeDuration.toFloat(),
        onValueChange = { value ->
            val seconds = value.roundToInt()
            if (seconds != state.crossfadeDuration) eventHandler.onEvent(Preferences.CrossfadeDurationChanged(seconds))
        },
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
        steps = (range.last - range.first) / state.crossfadeDurationStepSize - 1,
        thumb = BaseSliderComposables.baseSliderLambda,
        valueRange = range.first.toFloat()..range.last.toFloat(),
    )
}

/** A row that shows which of [choices] is [chosen]; a click lists them, and the one picked goes to [onChoose]. */
@Composable
private fun <T> ChoiceItem(title: String, chosen: T?, choices: List<T>, label: (T) -> String, onChoose: (T) -> Unit) {
    // The flag is remembered per ChoiceItem, and the menu starts closed.
    var expanded by remember { mutableStateOf(false) }
    Box {
        // A null choice shows an empty value.
        SettingsValueItem(title, chosen?.let(label).orEmpty()) { expanded = true }
        // Being inside the same Box, the menu drops down from the row.
        DropdownMenu(expanded, onDismissRequest = { expanded = false }) {
            choices.forEach { choice ->
                DropdownMenuItem(text = { Text(label(choice)) }, onClick = {
                    expanded = false
                    onChoose(choice)
                })
            }
        }
    }
}

@Composable
fun AccountSettingsItem(modifier: Modifier, state: SettingsScreenState, eventHandler: EventHandler) {
    // The modifier passed in replaces ItemTitle's default padding.
    ItemTitle(Strings.account, modifier)
}

/** The playback order (shuffles), the crossfade, autoplay, the visualizer and the outputs. */
@Composable
fun PlaybackSettingsItem(state: SettingsScreenState, eventHandler: EventHandler) {
    Column(Modifier.padding(vertical = 8.dp)) {
        ItemTitle(Strings.getSettings_playback_sequence(), Modifier.padding(vertical = 8.dp))
        SwitchRow(Strings.getSettings_music_random(), state.shuffleMusic) { eventHandler.onEvent(Preferences.ShuffleMusicChanged(it)) }
        SwitchRow(Strings.getSettings_video_random(), state.shuffleVideo) { eventHandler.onEvent(Preferences.ShuffleVideoChanged(it)) }
        SwitchRow(Strings.getSettings_photo_random(), state.shufflePhoto) { eventHandler.onEvent(Preferences.ShufflePhotoChanged(it)) }
        CrossfadeRow(state, eventHandler)
        SwitchRow(Strings.getSettings_autoplay_on_app_start(), state.autoPlayOnAppStart) {
            eventHandler.onEvent(Preferences.AutoPlayOnAppStartChanged(it))
        }
        SwitchRow(Strings.getSettings_autoplay_video_photo(), state.autoPlayVideoPhoto) {
            eventHandler.onEvent(Preferences.AutoPlayVideoPhotoChanged(it))
        }
        SwitchRow(Strings.visualizer, state.showVisualizer) { eventHandler.onEvent(Preferences.ShowVisualizerChanged(it)) }
        // The output pickers appear only while the state reports outputs as available.
        if (state.audioOutputsAvailable) {
            // The audio choices come from `state.audioOutputs` and are labelled by description;
            // the video choices come from `videoOutputData` and are labelled by name.
            ChoiceItem(Strings.getSettings_sound_device(), state.audioOutputsData.audioOutput, state.audioOutputs, AudioOutput::description) {
                eventHandler.onEvent(Preferences.AudioOutputChosen(it))
            }
        }
        if (state.videoOutputsAvailable) {
            ChoiceItem(Strings.getSettings_video_photo_device(), state.videoOutputData.videoOutput, state.videoOutputData.videoOutputs, VideoOutput::name) {
                eventHandler.onEvent(Preferences.VideoOutputChosen(it))
            }
        }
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
        // No handler is given, so this switch only shows `saveToExternalStorage` and cannot be
        // toggled.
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
        // Each switch sends its own Preferences event with the new value.
        SwitchRow(Strings.getSettings_autorun_app(), state.autorun) { eventHandler.onEvent(Preferences.AutorunChanged(it)) }
        SwitchRow(Strings.getSettings_minimize_to_tray(), state.minimizeToTray) { eventHandler.onEvent(Preferences.MinimizeToTrayChanged(it)) }
        SwitchRow(Strings.getSettings_minimize_on_start(), state.minimizeOnStart) {
            eventHandler.onEvent(Preferences.MinimizeOnStartChanged(it))
        }
    }
}

/** The program's version. */
@Composable
fun DetailsSettingsItem(details: String, eventHandler: EventHandler) {
    // The version string is only formatted by `Strings.versionName`, and the row has no click
    // action.
    ValueRow(Strings.getInformation(), Strings.versionName(details))
}

@Composable
fun SupportSettingsItem(eventHandler: EventHandler) {
    ItemTitle(Strings.getSign_in_support())
}

@Composable
fun LicensesItem(modifier: Modifier, onClick: () -> Unit) {
    // The click area is added before the padding so the padded row responds to clicks. The padding
    // is given here because this modifier replaces ItemTitle's default.
    ItemTitle(Strings.licenses, modifier.clickable(onClick = onClick).padding(vertical = 16.dp))
}
