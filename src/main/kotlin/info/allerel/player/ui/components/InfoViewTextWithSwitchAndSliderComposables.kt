/*
 * Supplies a parameterless composable lambda that draws a 12 dp filled circle in the theme's
 * indicator surface color.
 */
package info.allerel.player.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import info.allerel.player.theme.AppColors

/**
 * This body is the same as the lambda in InfoViewTextWithSwitchComposables. A change to one
 * indicator's look is not carried over to the other.
 */
object InfoViewTextWithSwitchAndSliderComposables {
    /** Small round indicator. */
    val infoViewTextWithSwitchAndSliderLambda: @Composable () -> Unit = {
        Spacer(
            modifier = Modifier
                .size(12.dp)
                .background(AppColors.Surface.indicator, CircleShape)
        )
    }
}
