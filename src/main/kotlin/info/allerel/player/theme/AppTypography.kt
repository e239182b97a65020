/*
 * Fixed text styles by role; none sets a colour, so callers pass one from AppColors. Title.medium
 * builds a new TextStyle on each call, while the others are single shared values.
 */
package info.allerel.player.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/** The app's text styles by role. Their colours come from AppColors at the call. */
object AppTypography {
    /**
     * Has no lineHeight, unlike the other styles, so it keeps the default.
     */
    val sectionTitle = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.SemiBold)

    object Headline {
        val large = TextStyle(fontSize = 32.sp, fontWeight = FontWeight.SemiBold, lineHeight = 40.sp)
    }

    object Title {
        fun medium() = TextStyle(fontSize = 20.sp, fontWeight = FontWeight.Medium, lineHeight = 28.sp)
    }

    object Body {
        val medium = TextStyle(fontSize = 16.sp, lineHeight = 24.sp)
    }

    object Caption {
        val small = TextStyle(fontSize = 12.sp, lineHeight = 16.sp)
    }
}
