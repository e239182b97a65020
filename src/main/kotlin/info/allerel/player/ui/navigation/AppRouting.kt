/*
 * The app's navigation graph. Each route is the name string of an AppRouting entry, and NavHost
 * maps each one to its screen, turning that screen's callbacks into moves. Most moves push a route
 * onto the back stack or pop one off. The local restartAt instead clears the whole stack before
 * navigating, after sign-up, sign-in, permissions and logout.
 */
package info.allerel.player.ui.navigation

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import info.allerel.player.theme.AppColors
import info.allerel.player.ui.BusinessTypeScreen
import info.allerel.player.ui.MainScreen
import info.allerel.player.ui.PermissionsScreen
import info.allerel.player.ui.PhotoScreenNative
import info.allerel.player.ui.PhotoState
import info.allerel.player.ui.SettingsScreen
import info.allerel.player.ui.SplashScreen
import org.koin.compose.koinInject

/** The app's routes; App picks the start one. */
enum class AppRouting {
    /**
     * The route string is the entry's `name`, so renaming an entry changes its route everywhere it
     * is used.
     */
    BusinessType,
    Splash,
    Permissions,
    MainScreen,
    Settings,
    Photo,
}

@Composable
fun AppRouting(navController: NavHostController, routing: AppRouting) {
    // Signing in or out starts the routes anew there, so going back never crosses it.
    fun restartAt(route: AppRouting) = navController.navigate(route.name) {
        // Popping up to the graph's id with `inclusive` removes every entry, so the target becomes
        // the only one. Example: signing in from a stack of [BusinessType, Splash] leaves just
        // [MainScreen].
        popUpTo(navController.graph.id) { inclusive = true }
    }
    Box(Modifier.fillMaxSize().background(AppColors.Background.primary())) {
        // The start destination uses the same `name` strings that the routes below register.
        NavHost(navController = navController, startDestination = routing.name) {
            composable(AppRouting.BusinessType.name) {
                BusinessTypeScreen(
                    onSignedUp = { restartAt(AppRouting.MainScreen) },
                    onSignIn = { navController.navigate(AppRouting.Splash.name) },
                )
            }
            composable(AppRouting.Splash.name) {
                // Splash may be the start destination with nothing beneath it. Back then navigates
                // forward to BusinessType instead of popping the last entry.
                SplashScreen(
                    onSignedIn = { restartAt(AppRouting.MainScreen) },
                    onPopBackStack = {
                        if (navController.previousBackStackEntry != null) navController.popBackStack()
                        else navController.navigate(AppRouting.BusinessType.name)
                    },
                )
            }
            composable(AppRouting.Permissions.name) {
                // Continuing clears the stack, so going back from the main screen does not return
                // to this screen.
                PermissionsScreen(onContinue = { restartAt(AppRouting.MainScreen) })
            }
            composable(AppRouting.MainScreen.name) {
                MainScreen(
                    onSettings = { navController.navigate(AppRouting.Settings.name) },
                    onPhoto = { navController.navigate(AppRouting.Photo.name) },
                )
            }
            composable(AppRouting.Settings.name) {
                // Back simply pops to the main screen, while logout clears both Settings and
                // MainScreen and leaves only Splash.
                SettingsScreen(
                    onPopBackStack = { navController.popBackStack() },
                    onLoggedOut = { restartAt(AppRouting.Splash) },
                )
            }
            composable(AppRouting.Photo.name) {
                // The PhotoState is not remembered, so a new one is built with an injected
                // dependency each time this destination recomposes.
                PhotoScreenNative(PhotoState(koinInject()), onPopBackStack = { navController.popBackStack() })
            }
        }
    }
}
