/*
 * Draws a centered row of extra player controls: an optional mute button with its volume dialog,
 * then shuffle, repeat and queue buttons. Each button is a ControlButton whose click calls a small
 * helper, which sends one PlayerEvent to the shared EventHandler. The composables keep no state of
 * their own. The only inputs are the ExtraControlsState flags, one enabled value used by every
 * button, and the volume dialog data.
 */
package info.allerel.player.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import info.allerel.player.Dimens
import info.allerel.player.Strings
import app.player.composeapp.generated.resources.Res
import app.player.composeapp.generated.resources.ic_queue
import app.player.composeapp.generated.resources.ic_repeat
import app.player.composeapp.generated.resources.ic_shuffle
import info.allerel.player.Drawables
import info.allerel.player.models.ExtraControlsState
import info.allerel.player.models.PlayerEvent
import info.allerel.player.models.VolumeDialogData
import info.allerel.player.ui.EventHandler

import org.jetbrains.compose.resources.painterResource

/**
 * showVolumeControl decides whether the mute button and its dialog exist at all. isLoading decides
 * whether the last slot shows a spinner or the queue button. volumeDialogData defaults to null and
 * is passed to VolumeDialog unchanged.
 */
@Composable
fun ExtraControls(
    modifier: Modifier = Modifier,
    state: ExtraControlsState,
    enabled: Boolean,
    eventHandler: EventHandler,
    volumeDialogData: VolumeDialogData? = null
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center
    ) {
        if (state.showVolumeControl) {
            // The mute button and VolumeDialog share one Box, so they take a single place in the
            // row.
            Box {
                TooltipWrapper(text = Strings.volume) {
                    MuteToggle(enabled, eventHandler)
                }
                VolumeDialog(volumeDialogData, eventHandler)
            }
        }
        TooltipWrapper(text = Strings.shuffle) {
            ShuffleToggle(enabled, eventHandler)
        }
        TooltipWrapper(text = Strings.repeat) {
            RepeatToggle(enabled, eventHandler)
        }
        // The fixed Dimens.controlSize keeps this slot the same size whether it holds the 24 dp
        // spinner or the queue button. This way the row does not shift when isLoading flips.
        Box(modifier = Modifier.size(Dimens.controlSize)) {
            // While loading, a spinner takes the place of the queue button
            if (state.isLoading) {
                LoadingIndicator(modifier = Modifier.size(24.dp).align(Alignment.Center))
            } else {
                TooltipWrapper(text = Strings.queue) {
                    QueueToggle(enabled, eventHandler)
                }
            }
        }
    }
}

@Composable
private fun MuteToggle(
    enabled: Boolean,
    eventHandler: EventHandler
) {
    // Only this icon comes from Drawables; the other three buttons load theirs through
    // painterResource.
    ControlButton(
        painter = Drawables.Icon.volume,
        label = Strings.volume,
        enabled = enabled,
        onClick = { sendMuteEvent(eventHandler) }
    )
}

/**
 * Each send helper passes a fixed event with no value attached. Whatever handles the event must
 * therefore work out the new mute, shuffle, repeat or queue state itself.
 */
private fun sendMuteEvent(eventHandler: EventHandler) {
    eventHandler.onEvent(PlayerEvent.Mute)
}

private fun sendShuffleEvent(eventHandler: EventHandler) {
    eventHandler.onEvent(PlayerEvent.Shuffle)
}

private fun sendRepeatEvent(eventHandler: EventHandler) {
    eventHandler.onEvent(PlayerEvent.Repeat)
}

private fun sendQueueEvent(eventHandler: EventHandler) {
    eventHandler.onEvent(PlayerEvent.Queue)
}

@Composable
private fun ShuffleToggle(
    enabled: Boolean,
    eventHandler: EventHandler
) {
    ControlButton(
        painter = painterResource(Res.drawable.ic_shuffle),
        label = Strings.shuffle,
        enabled = enabled,
        onClick = { sendShuffleEvent(eventHandler) }
    )
}

@Composable
private fun RepeatToggle(
    enabled: Boolean,
    eventHandler: EventHandler
) {
    ControlButton(
        painter = painterResource(Res.drawable.ic_repeat),
        label = Strings.repeat,
        enabled = enabled,
        onClick = { sendRepeatEvent(eventHandler) }
    )
}

@Composable
private fun QueueToggle(
    enabled: Boolean,
    eventHandler: EventHandler
) {
    ControlButton(
        painter = painterResource(Res.drawable.ic_queue),
        label = Strings.queue,
        enabled = enabled,
        onClick = { sendQueueEvent(eventHandler) }
    )
}
