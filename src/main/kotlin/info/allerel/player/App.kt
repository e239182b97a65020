/*
 * Boots dependency injection and the root Compose screen. installModules starts Koin with
 * appModule plus caller-supplied modules; it has to have run before App, whose koinInject calls
 * resolve Preferences, AppLogger and StartInfo from that global context. App picks a start route
 * from stored preferences and hands it to AppRouting inside ApplicationTheme. rememberTheme keeps
 * the theme in step with preference events.
 */
package info.allerel.player

import android.annotation.SuppressLint
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.navigation.compose.rememberNavController

import info.allerel.player.domain.PreferenceEvent
import info.allerel.player.domain.Preferences
import info.allerel.player.domain.Theme
import info.allerel.player.di.appModule
import info.allerel.player.theme.ApplicationTheme
import info.allerel.player.ui.navigation.AppRouting
import info.allerel.player.utils.AppLogger
import info.allerel.player.utils.setStartInfo

import org.koin.compose.koinInject
import org.koin.core.KoinApplication
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.module.Module

/**
 * Инсталляция модулей Koin
 */
fun installModules(additionalModules: List<Module>) {
    // Koin is started only when no global context exists, so a repeat call does nothing and its
    // modules are not added.
    if (GlobalContext.getOrNull() == null) {
        startKoin {
            addModules(additionalModules)
        }
    }
}

/**
 * Инсталляция модулей Koin
 */
private fun KoinApplication.addModules(additionalModules: List<Module>) {
    // appModule comes first and the extra modules follow in list order.
    modules(appModule + additionalModules)
}

/**
 * Entrypoint.
 */
@Composable
fun App(screenWidthDp: Int, screenHeightDp: Int) {
    val navController = rememberNavController()
    val preference: Preferences = koinInject()
    val logger: AppLogger = koinInject()
    val startInfo: StartInfo = koinInject()
    logger.setStartInfo(startInfo)
    val theme = rememberTheme(preference)
    val permissionsRequested = rememberPermissionsRequested()
    // The start route is chosen once, on first composition
    val appRouting = remember {
        // Checks run top to bottom and the first true one wins: if a business type is required,
        // the route is BusinessType even when the auth token is empty, and an empty token goes to
        // Splash before permissions are checked.
        when {
            preference.isBusinessTypeRequired() -> AppRouting.BusinessType
            preference.authToken().isEmpty() -> AppRouting.Splash
            !permissionsRequested -> AppRouting.Permissions
            else -> AppRouting.MainScreen
        }
    }
    ApplicationTheme(
        theme = theme,
        screenWidthDp = screenWidthDp,
        screenHeightDp = screenHeightDp
    ) {
        AppRouting(
            navController = navController,
            routing = appRouting
        )
    }
}

/**
 * Состояние темы.
 * Пересоздает переданную тему, если получена команда о ее изменении.
 */
@SuppressLint("FlowOperatorInvokedInComposition")
@Composable
fun rememberTheme(preference: Preferences): Theme {
    val theme = remember {
        mutableStateOf(preference.theme())
    }
    // Keyed on Unit, the collector starts once when rememberTheme enters composition and is
    // cancelled when it leaves.
    LaunchedEffect(Unit) {
        preference.events()
            .collect {
                if (it is PreferenceEvent.ThemeChanged) {
                    // The theme is read again from preferences rather than from the event, and
                    // writing the state recomposes callers that read the returned value.
                    theme.value = preference.theme()
                }
            }
    }

    return theme.value
}
