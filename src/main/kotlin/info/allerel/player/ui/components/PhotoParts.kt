/*
 * Full-screen photo view with its overlays. PhotoScreenContent reads the current entry's code from
 * the injected PhotoRecord and asks the injected PhotoRepository for that entry's details. It then
 * collects the resulting model as Compose state, and the image path and the uploaded-by-user flag
 * are read from that model. The badge and the hint are later children of the same Box, so they
 * draw over the image. A tap anywhere flips a local flag that PhotoActions uses to show or hide
 * the hint.
 */
package info.allerel.player.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import info.allerel.player.Dimens
import info.allerel.player.Strings
import info.allerel.player.domain.PhotoRecord
import info.allerel.player.domain.repository.PhotoRepository
import info.allerel.player.theme.AppColors
import info.allerel.player.theme.AppTypography
import info.allerel.player.ui.PhotoState
import org.koin.compose.koinInject

/** The hint over a photo while [visible]: a way back and the photo's [photoInfo]. */
@Composable
fun PhotoActions(visible: Boolean, photoInfo: String, onPopBackStack: () -> Unit) {
    // Returning early composes nothing, so a hidden hint takes no space and draws nothing.
    if (!visible) return
    Row(
        modifier = Modifier.fillMaxWidth().background(AppColors.Background.secondary()).padding(Dimens.Padding.extraSmall),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        TextButton(onClick = onPopBackStack) {
            Text(text = Strings.getTooltip_back(), color = AppColors.primary)
        }
        Text(text = photoInfo, color = AppColors.Text.primary(), style = AppTypography.Body.medium)
    }
}

/** The mark in the corner of a photo the user uploaded. */
@Composable
fun BoxScope.UploadBadge() {
    // The first padding keeps the badge off the photo's edge and sits outside the background; the
    // second pads the text inside the coloured pill.
    Text(
        text = Strings.getUpload_by_user(),
        modifier = Modifier
            .align(Alignment.BottomEnd)
            .padding(Dimens.Padding.small)
            .background(AppColors.primary, RoundedCornerShape(Dimens.cornerRadius))
            .padding(horizontal = Dimens.Padding.small, vertical = Dimens.Padding.extraSmall),
        color = AppColors.Background.primary(),
        style = AppTypography.Caption.small,
    )
}

/** The current photo over the whole screen; a tap shows or hides its hint. */
@Composable
fun PhotoScreenContent(state: PhotoState, onPopBackStack: () -> Unit) {
    // Both dependencies come from the Koin container, not from the caller.
    val record: PhotoRecord = koinInject()
    val repository: PhotoRepository = koinInject()
    val code = record.currentEntry().code
    // Keying `remember` on `code` rebuilds the flow chain only when the current entry changes, not
    // on every recomposition. `collectAsState()` with no initial value is defined only for
    // StateFlow, so `model` always has a value to read.
    val model by remember(code) { repository.getDetails(code).flowSource().modelFlow() }.collectAsState()
    // The hint starts hidden and is reset whenever this composable leaves the composition.
    var hintVisible by remember { mutableStateOf(false) }
    Box(modifier = Modifier.fillMaxSize().clickable { hintVisible = !hintVisible }) {
        // ContentScale.Crop fills the screen while keeping the aspect ratio, cutting off whatever
        // overflows.
        AsyncImage(
            model = model.media().localPath,
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
        )
        // The badge is placed after the image so it draws above it.
        if (model.media().uploadedByUser) {
            UploadBadge()
        }
        // PhotoActions is the last child, so the hint draws over both the image and the badge. It
        // sits at the Box's default top-start alignment.
        PhotoActions(hintVisible, state.photoInfo(), onPopBackStack)
    }
}
