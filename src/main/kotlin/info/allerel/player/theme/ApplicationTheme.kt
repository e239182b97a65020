package info.allerel.player.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import info.allerel.player.domain.Theme

/**
 * Gives the content the colours of [theme] (SYSTEM follows the system's dark setting), through
 * AppColors and MaterialTheme alike, so a theme change recolours everything. The screen size is
 * taken as the caller gives it; no layout here depends on it.
 */
@Composable
fun ApplicationTheme(
    theme: Theme,
    screenWidthDp: Int,
    screenHeightDp: Int,
    content: @Composable () -> Unit,
) {
    val dark = when (theme) {
        Theme.SYSTEM -> isSystemInDarkTheme()
        Theme.LIGHT -> false
        Theme.DARK -> true
    }
    val palette = if (dark) Palette.dark else Palette.light
    val scheme = if (dark) darkColorScheme() else lightColorScheme()
    MaterialTheme(
        colorScheme = scheme.copy(
            primary = palette.primary,
            secondary = palette.accent,
            error = palette.critical,
            background = palette.background,
            surface = palette.background,
            onBackground = palette.text,
            onSurface = palette.text,
            outline = palette.border,
        ),
    ) {
        CompositionLocalProvider(LocalPalette provides palette, content = content)
    }
}
