/*
 * Holds one composable lambda that draws a 15 dp circle filled with a gradient from the theme's
 * primary color to its accent color. The lambda takes a SliderState, which is the parameter shape
 * of Material 3 slider thumb slots.
 */
package info.allerel.player.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.SliderState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.unit.dp
import info.allerel.player.theme.AppColors

/**
 * Because the lambda is stored in an object, it is built once, and every caller passes that same
 * instance. Brush.linearGradient gets no start or end here, so the gradient runs corner to corner
 * across the 15 dp box.
 */
object BaseSliderComposables {
    /** Round gradient marker drawn for the base slider. */
    val baseSliderLambda: @Composable (SliderState) -> Unit = {
        Spacer(
            modifier = Modifier
                .size(15.dp)
                .background(
                    brush = Brush.linearGradient(
                        colors = listOf(
                            AppColors.primary,
                            AppColors.accent
                        ),
                    ),
                    shape = CircleShape
                )
        )
    }
}
