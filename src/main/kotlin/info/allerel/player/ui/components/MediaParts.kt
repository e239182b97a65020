/*
 * Two themed building blocks shared across screens: a main action button and the pull-to-refresh
 * indicator. Both take their colours from AppColors.primary, and the button also takes its corner
 * radius from Dimens. The indicator is a BoxScope extension, so it can only be placed inside a
 * Box, where it pins itself to the top centre.
 */
package info.allerel.player.ui.components

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshDefaults
import androidx.compose.material3.pulltorefresh.PullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import info.allerel.player.Dimens
import info.allerel.player.theme.AppColors
import info.allerel.player.theme.AppTypography

/** The main button of a screen, with its [text]. */
@Composable
fun ActionButton(modifier: Modifier, text: String, onClick: () -> Unit) {
    Button(
        onClick = onClick,
        modifier = modifier,
        shape = RoundedCornerShape(Dimens.cornerRadius),
        colors = ButtonDefaults.buttonColors(containerColor = AppColors.primary),
    ) {
        Text(text = text, style = AppTypography.Body.medium)
    }
}

/** The pull-to-refresh mark at the top; it spins while [isRefreshing]. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BoxScope.RefreshIndicator(state: PullToRefreshState, isRefreshing: Boolean) {
    // `Modifier.align` is available here only because of the BoxScope receiver. The indicator
    // follows the pull distance held in `state` and spins while `isRefreshing` is true.
    PullToRefreshDefaults.Indicator(
        state = state,
        isRefreshing = isRefreshing,
        modifier = Modifier.align(Alignment.TopCenter),
        color = AppColors.primary,
    )
}
