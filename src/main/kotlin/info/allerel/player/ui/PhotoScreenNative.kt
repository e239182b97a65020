/*
 * Shows a full-screen photo, either inside the current layout on Android TV or in a separate
 * borderless window placed over a chosen output on other platforms. On TV, the shared
 * PhotoScreenContent draws everything from the passed state. On other platforms, the current
 * entry's code from the injected PhotoRecord is used to fetch details from the repository, and
 * their flow supplies the model with the image path and upload flag. The passed state there only
 * provides the photo info for the actions overlay. A tap anywhere toggles the hint visibility that
 * PhotoActions receives.
 */
package info.allerel.player.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogWindow
import androidx.compose.ui.window.WindowPosition
import androidx.compose.ui.window.rememberDialogState

import coil3.compose.AsyncImage

import info.allerel.player.domain.PhotoRecord
import info.allerel.player.domain.repository.PhotoRepository
import info.allerel.player.theme.AppColors
import info.allerel.player.ui.components.PhotoActions
import info.allerel.player.ui.components.UploadBadge
import info.allerel.player.ui.components.PhotoScreenContent
import info.allerel.player.utils.SettingsProvider
import info.allerel.player.utils.OutputsProvider

import org.koin.compose.koinInject

@Composable
fun PhotoScreenNative(
    state: PhotoState,
    onPopBackStack: () -> Unit,
) {
    // With no remember keys, the platform check runs once when this composable enters composition
    // and is not repeated on recomposition.
    val isAndroidTv = remember { SettingsProvider.current().isAndroidTv() }
    if (isAndroidTv) {
        Box(modifier = Modifier.fillMaxSize().background(AppColors.Background.primary())) {
            PhotoScreenContent(state = state, onPopBackStack = onPopBackStack)
        }
    } else {
        PhotoScreenWinLinux(state = state, onPopBackStack = onPopBackStack)
    }
}

@Composable
private fun PhotoScreenWinLinux(
    state: PhotoState,
    onPopBackStack: () -> Unit,
) {
    val nativeRecord: PhotoRecord = koinInject()
    val nativeRepository: PhotoRepository = koinInject()
    // Details are fetched again only when the current entry's code changes, and the flow below is
    // rebuilt only when the details object changes, so collectAsState keeps one subscription
    // across recompositions.
    val nativeDetails = remember(nativeRecord.currentEntry().code) {
        nativeRepository.getDetails(nativeRecord.currentEntry().code)
    }
    val nativeFlow = remember(nativeDetails) { nativeDetails.flowSource() }
    val nativeModel by nativeFlow.modelFlow().collectAsState()
    var nativeHintVisible by remember { mutableStateOf(false) }

    // This background is drawn in the caller's area before any window opens, so it remains even
    // when the function returns early below.
    Box(modifier = Modifier.fillMaxSize().background(AppColors.Background.primary()))

    val availableOutputs = remember { OutputsProvider.outputs() }
    // With no outputs, no window is opened and only the background box is shown.
    if (availableOutputs.isEmpty()) {
        return
    }

    // A null selection falls back to the first output; with outputs [A, B] and nothing selected, A
    // is used.
    val selectedOutput = remember(nativeRecord.selectedOutput()) {
        nativeRecord.selectedOutput() ?: availableOutputs[0]
    }

    // Window bounds from the selected output
    val outputRect = rememberDialogState(
        position = WindowPosition(selectedOutput.bounds.x.dp, selectedOutput.bounds.y.dp),
        size = DpSize(selectedOutput.bounds.width.dp, selectedOutput.bounds.height.dp),
    )

    val interactionSource = remember { MutableInteractionSource() }
    // The close handler does nothing, so the window's close request does not dismiss it; leaving
    // goes through onPopBackStack, which is passed to PhotoActions.
    val ignoreCloseRequest = remember { {} }

    DialogWindow(
        onCloseRequest = ignoreCloseRequest,
        state = outputRect,
        undecorated = true,
        transparent = false,
        resizable = false,
        focusable = true,
        alwaysOnTop = true,
    ) {
        // The null indication means taps toggle the hint without any visual ripple.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(AppColors.Background.primary())
                .clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    onClick = { nativeHintVisible = !nativeHintVisible },
                ),
        ) {
            // Crop fills the whole window and may cut off edges when the image's aspect ratio
            // differs from the output's.
            AsyncImage(
                model = nativeModel.media().localPath,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )

            if (nativeModel.media().uploadedByUser) {
                UploadBadge()
            }
            // The photo info comes from the passed state, not from nativeModel.
            PhotoActions(
                nativeHintVisible,
                state.photoInfo(),
                onPopBackStack,
            )
        }
    }
}
