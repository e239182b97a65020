/*
 * Fills all the space it is given and centres the shared LoadingIndicator at the default size, for
 * when a whole screen is waiting.
 */
package info.allerel.player.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import info.allerel.player.Dimens

/** A spinner in the middle of the whole screen. */
@Composable
fun Loader() {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        LoadingIndicator(modifier = Modifier.size(Dimens.defaultSize))
    }
}
