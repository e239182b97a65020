/*
 * Starts the desktop player by installing Koin with the platform module built from the
 * command-line arguments. It then launches background work on one IO scope: logging bus errors,
 * sending the app version once, and keeping the OS autostart entry in step with the autorun
 * setting. Last, it opens the Compose window that runs App. installModules has to come first,
 * because GlobalContext.get throws while Koin is not started.
 */
package info.allerel.player

import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState
import info.allerel.player.autostart.AppInfo
import info.allerel.player.autostart.Autostart
import info.allerel.player.autostart.MacAutostart
import info.allerel.player.autostart.OperatingSystem
import info.allerel.player.autostart.Platform
import info.allerel.player.autostart.WindowsAutostart
import info.allerel.player.di.platformModule
import info.allerel.player.domain.AppVersionReporter
import info.allerel.player.domain.ErrorReporter
import info.allerel.player.domain.EventBusImpl
import info.allerel.player.ui.SettingsRepoImpl
import info.allerel.player.utils.AppLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import org.koin.core.context.GlobalContext

/** The autostart entry of the running OS; Linux has none. */
fun autostartFor(os: OperatingSystem): Autostart? {
    // The entry names the program and registers the executable this very process was started from.
    val info = AppInfo(StartInfo.APP_NAME, Platform.executablePath.toString())
    return when (os) {
        OperatingSystem.Windows -> WindowsAutostart(info)
        OperatingSystem.MacOS -> MacAutostart(info)
        OperatingSystem.Linux -> null
    }
}

fun main(args: Array<String>) {
    installModules(listOf(platformModule(StartInfo(args))))
    val koin = GlobalContext.get()
    val logger: AppLogger = koin.get()
    // The SupervisorJob keeps one failing launch from cancelling the others, and nothing here
    // cancels the scope, so its collectors run for the life of the process.
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    // Errors reported on the bus go to the log.
    scope.launch {
        (koin.get<ErrorReporter>() as EventBusImpl).events.collect { logger.error("Сообщение об ошибке: событие $it") }
    }
    // The version is sent once per start, alongside the window opening.
    scope.launch { koin.get<AppVersionReporter>().sendAppVersion() }
    // The autostart entry follows the autorun setting, at the start and when it changes. Only a
    // packaged program has an executable of its own to register (not the java launcher).
    autostartFor(Platform.operatingSystem)?.takeIf { Platform.isPackaged }?.let { autostart ->
        scope.launch {
            // distinctUntilChanged keeps settings changes that leave isAutorun alone from touching
            // the entry again. The first value applies the stored setting, and a failure is logged
            // while collection goes on.
            koin.get<SettingsRepoImpl>().settingsFlow.map { it.isAutorun }.distinctUntilChanged().collect { on ->
                runCatching { if (on) autostart.enable() else autostart.disable() }
                    .onFailure { logger.error("Ошибка настройки автозапуска: ${it.message}") }
            }
        }
    }
    // application returns only once the window is gone, and closing the window calls
    // exitApplication.
    application {
        val state = rememberWindowState(width = 1024.dp, height = 720.dp)
        Window(onCloseRequest = ::exitApplication, state = state, title = StartInfo.APP_NAME) {
            // The size is read in composition, so a resize recomposes App with the new whole-dp
            // size, 1024 by 720 at first.
            App(state.size.width.value.toInt(), state.size.height.value.toInt())
        }
    }
}
