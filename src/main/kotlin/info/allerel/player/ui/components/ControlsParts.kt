/*
 * Small composables for the player's control bar: a hover tooltip, a labelled icon button, the
 * shared spinner and a volume popup. VolumeDialog composes nothing while its data is null. When
 * data is given, it shows a slider whose position comes only from `data.level`, and each move is
 * sent out as a PlayerEvent.Volume through the event handler. The slider therefore moves only once
 * the caller passes data with the new level. The popup is placed by the private BesideAnchor
 * provider.
 */
package info.allerel.player.ui.components

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.TooltipArea
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Slider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupPositionProvider
import info.allerel.player.Dimens
import info.allerel.player.models.PlayerEvent
import info.allerel.player.models.VolumeDialogData
import info.allerel.player.theme.AppColors
import info.allerel.player.theme.AppTypography
import info.allerel.player.ui.EventHandler

/** Shows [text] beside the content while the pointer rests on it. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun TooltipWrapper(text: String, content: @Composable () -> Unit) {
    // TooltipArea is an experimental Compose Desktop API, which is why the function opts in to
    // ExperimentalFoundationApi.
    TooltipArea(
        tooltip = {
            Surface(color = AppColors.Background.secondary(), shape = RoundedCornerShape(Dimens.cornerRadius)) {
                Text(
                    text = text,
                    modifier = Modifier.padding(8.dp),
                    color = AppColors.Text.primary(),
                    style = AppTypography.Caption.small,
                )
            }
        },
        content = content,
    )
}

/**
 * An icon button of the player with its [label] below the icon; the icon keeps its own colours and
 * both fade when disabled.
 */
@Composable
fun ControlButton(painter: Painter, label: String, enabled: Boolean, onClick: () -> Unit) {
    IconButton(onClick = onClick, enabled = enabled, modifier = Modifier.size(Dimens.controlSize)) {
        // The icon keeps its own colours and the label has an explicit colour, so IconButton's
        // disabled content colour affects neither of them; this alpha is what dims the whole
        // button when it is disabled.
        Column(Modifier.alpha(if (enabled) 1f else 0.38f), horizontalAlignment = Alignment.CenterHorizontally) {
            // There is no content description because the label text below the icon names the
            // button.
            Icon(painter = painter, contentDescription = null, modifier = Modifier.size(24.dp), tint = Color.Unspecified)
            // The label is kept to one line at 8 sp so it fits inside the fixed control size.
            Text(text = label, color = AppColors.Text.primary(), fontSize = 8.sp, maxLines = 1)
        }
    }
}

/** The spinner shown while something loads. */
@Composable
fun LoadingIndicator(modifier: Modifier) {
    CircularProgressIndicator(modifier = modifier, color = AppColors.primary)
}

/** While [data] is given, a volume slider above the control (below where no room); it sends PlayerEvent.Volume. */
@Composable
fun VolumeDialog(data: VolumeDialogData?, eventHandler: EventHandler) {
    // Returning here composes no Popup, so the popup closes as soon as the data becomes null.
    if (data == null) return
    Popup(popupPositionProvider = BesideAnchor) {
        Surface(color = AppColors.Background.secondary(), shape = RoundedCornerShape(Dimens.cornerRadius)) {
            // With no valueRange given, the Slider spans 0f..1f, so `data.level` is read on that
            // scale. `onValueChange` fires for every drag step.
            Slider(
                value = data.level,
                onValueChange = { eventHandler.onEvent(PlayerEvent.Volume(it)) },
                modifier = Modifier.width(160.dp).padding(horizontal = 12.dp),
            )
        }
    }
}

/**
 * The x position is always the anchor's left edge. The popup sits above the anchor when the space
 * above it is at least the popup's height, and below it otherwise. Example: anchor top 300 and
 * popup height 120 give y = 180; anchor top 50 gives y = `anchorBounds.bottom`.
 */
private object BesideAnchor : PopupPositionProvider {
    override fun calculatePosition(anchorBounds: IntRect, windowSize: IntSize, layoutDirection: LayoutDirection, popupContentSize: IntSize) =
        IntOffset(
            anchorBounds.left,
            if (anchorBounds.top >= popupContentSize.height) anchorBounds.top - popupContentSize.height else anchorBounds.bottom,
        )
}
