/*
 * Supplies a cross icon, tinted in the theme's secondary icon color, as a composable lambda with a
 * RowScope receiver. The icon fills whatever space its parent gives it.
 */
package info.allerel.player.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import info.allerel.player.Drawables
import info.allerel.player.theme.AppColors

/**
 * With a RowScope receiver, the lambda can only be called inside a Row's content. A null
 * contentDescription marks the icon as decorative for accessibility services.
 */
object DropdownTextInputComposables {
    /** Icon filling its slot on a transparent background. */
    val dropdownTextInputLambda: @Composable RowScope.() -> Unit = {
        Icon(
            painter = Drawables.Icon.cross,
            contentDescription = null,
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Transparent),
            tint = AppColors.Icon.secondary
        )
    }
}
