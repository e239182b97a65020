/*
 * Holds two fixed palettes, light and dark, and hands out their colours by role through AppColors.
 * ApplicationTheme puts the chosen Palette into LocalPalette, and every AppColors getter reads it
 * through the private palette property. Because of that, the getters work only during composition,
 * and they follow whichever palette is provided at that point. Several roles share one palette
 * colour: primary, Status.primary and Accent.primary all return palette.primary. Input builds
 * Material text-field colours from the same palette.
 */
package info.allerel.player.theme

import androidx.compose.material3.TextFieldColors
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/** The colours of one theme; AppColors hands them out by role. */
internal data class Palette(
    val primary: Color,
    val accent: Color,
    val critical: Color,
    val success: Color,
    val border: Color,
    val outline: Color,
    val text: Color,
    val textSecondary: Color,
    val background: Color,
    val backgroundSecondary: Color,
) {
    /**
     * Colours are 0xAARRGGBB values, and each one here has alpha FF, so it is fully opaque. Both
     * palettes fill the same ten roles, so swapping light for dark changes every role at once.
     */
    companion object {
        val light = Palette(
            primary = Color(0xFF3D5AFE), accent = Color(0xFF00B8D4), critical = Color(0xFFD50000),
            success = Color(0xFF00A152), border = Color(0xFFB0B6C3), outline = Color(0xFFE6E8EE),
            text = Color(0xFF15171C), textSecondary = Color(0xFF5D6472),
            background = Color(0xFFFFFFFF), backgroundSecondary = Color(0xFFF0F2F6),
        )
        val dark = Palette(
            primary = Color(0xFF8C9EFF), accent = Color(0xFF18FFFF), critical = Color(0xFFFF5252),
            success = Color(0xFF69F0AE), border = Color(0xFF4A5060), outline = Color(0xFF2A2E38),
            text = Color(0xFFF2F3F7), textSecondary = Color(0xFFA3A9B6),
            background = Color(0xFF121318), backgroundSecondary = Color(0xFF1E2028),
        )
    }
}

/** The palette ApplicationTheme chose; light outside of it. */
internal val LocalPalette = staticCompositionLocalOf { Palette.light }

/**
 * Reads the nearest provided Palette, which is Palette.light outside ApplicationTheme.
 * LocalPalette is a static local, so changing the provided palette recomposes the whole provided
 * content, not only the readers.
 */
private val palette: Palette @Composable get() = LocalPalette.current

/** The app's colours by role; each follows the theme that ApplicationTheme was given. */
object AppColors {
    val primary @Composable get() = palette.primary
    val accent @Composable get() = palette.accent
    /**
     * The section title uses textSecondary, the same colour as Content.secondary and
     * Icon.secondary.
     */
    val sectionTitle @Composable get() = palette.textSecondary

    object Status {
        val critical @Composable get() = palette.critical
        val primary @Composable get() = palette.primary
        val success @Composable get() = palette.success
    }

    object Surface {
        val border @Composable get() = palette.border
        val indicator @Composable get() = palette.accent
        val outline @Composable get() = palette.outline
    }

    object Text {
        val text @Composable get() = palette.text
        /**
         * Despite its name, this returns textSecondary, not the critical colour.
         */
        val textErrorDisabled @Composable get() = palette.textSecondary

        @Composable
        fun primary() = palette.text
    }

    object Input {
        /**
         * The blur and textField colours differ only in their container: backgroundSecondary here,
         * background for textField.
         */
        val blur: TextFieldColors @Composable get() = textFieldColors(palette.backgroundSecondary)
        val textField: TextFieldColors @Composable get() = textFieldColors(palette.background)

        /**
         * Focused, unfocused and error states share one container, and every indicator line is
         * transparent, so focus or error changes neither the background nor the underline. Text
         * and cursor take palette colours, while the colours not set here keep TextFieldDefaults'
         * values.
         */
        @Composable
        private fun textFieldColors(container: Color) = TextFieldDefaults.colors(
            focusedTextColor = palette.text,
            unfocusedTextColor = palette.text,
            focusedContainerColor = container,
            unfocusedContainerColor = container,
            errorContainerColor = container,
            cursorColor = palette.primary,
            focusedIndicatorColor = Color.Transparent,
            unfocusedIndicatorColor = Color.Transparent,
            errorIndicatorColor = Color.Transparent,
        )
    }

    object Icon {
        val secondary @Composable get() = palette.textSecondary

        @Composable
        fun primary() = palette.text
    }

    object Accent {
        val error @Composable get() = palette.critical
        val primary @Composable get() = palette.primary
    }

    object Content {
        val primary @Composable get() = palette.text
        val secondary @Composable get() = palette.textSecondary
    }

    object Background {
        @Composable
        fun primary() = palette.background

        @Composable
        fun secondary() = palette.backgroundSecondary
    }

    /**
     * The gradient runs from primary to accent, so both ends follow the theme.
     */
    object progressGradient {
        @Composable
        fun start() = palette.primary

        @Composable
        fun end() = palette.accent
    }
}
