/*
 * Fixed dp measurements kept as constants: general sizes and corner radius at top level, padding
 * steps and sizes in nested objects.
 */
package info.allerel.player

import androidx.compose.ui.unit.dp

internal object Dimens {
    val defaultSize = 48.dp
    private val largeSize = 56.dp
    val cornerRadius = 12.dp
    val controlSize = 48.dp

    /**
     * Padding steps rise from 4 dp to 24 dp.
     */
    object Padding {
        val extraSmall = 4.dp
        val small = 12.dp
        val medium = 20.dp
        val large = 24.dp
    }

    object Sizes {
        val compactSize = 24.dp
        private val wideSize = 48.dp
    }
}
