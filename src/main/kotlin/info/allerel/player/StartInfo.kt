package info.allerel.player

import androidx.compose.runtime.Composable

/** What the start banner names: the program, its version, and how it was started. */
interface AppInfo {
    fun appName(): String
    fun versionName(): String
    fun extraInfo(): String
}

/** How this process was started: the autostart entries pass `--autostart=true`. */
class StartInfo(args: Array<String>) : AppInfo {
    val isAutostart = "--autostart=true" in args

    override fun appName() = APP_NAME

    override fun versionName() = APP_VERSION

    override fun extraInfo() = "    автозапуск: ${if (isAutostart) "да" else "нет"}"

    companion object {
        const val APP_NAME = "Player"
        const val APP_VERSION = "1.0.0"
    }
}

/** Whether the permissions were already asked for: the desktop has none to ask, so always. */
@Composable
fun rememberPermissionsRequested(): Boolean = true
