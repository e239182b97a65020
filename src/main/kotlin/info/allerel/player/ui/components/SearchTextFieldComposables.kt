/*
 * Holds a fixed-size search icon, tinted in the theme's secondary icon color, as a parameterless
 * composable lambda.
 */
package info.allerel.player.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import info.allerel.player.Drawables
import info.allerel.player.theme.AppColors

/**
 * The size is fixed at 24 dp whatever the slot offers. The null contentDescription marks the icon
 * as decorative, so screen readers skip it.
 */
object SearchTextFieldComposables {
    /** Leading search icon. */
    val searchTextFieldLambda: @Composable () -> Unit = {
        Icon(
            modifier = Modifier.size(24.dp),
            painter = Drawables.Icon.search,
            tint = AppColors.Icon.secondary,
            contentDescription = null
        )
    }
}
