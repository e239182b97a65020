/*
 * Wraps the Loader composable in a parameterless lambda value.
 */
package info.allerel.player.ui.components

import androidx.compose.runtime.Composable

object FullScreenLoaderComposables {
    val fullScreenLoaderLambda: @Composable () -> Unit = {
        Loader()
    }
}
