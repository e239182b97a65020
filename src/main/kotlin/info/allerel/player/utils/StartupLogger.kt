/*
 * Builds a start-up banner from the app name, version and extra info, and logs it through an
 * AppLogger at most once per process, guarded by a file-level flag.
 */
package info.allerel.player.utils

import info.allerel.player.AppInfo
import info.allerel.player.StartInfo

private var startLogged = false

// Writes the application start banner only once per process.
fun logStartup(logger: AppLogger, appInfo: AppInfo) {
    if (startLogged) return
    val builder = StringBuilder()
        .appendLine("---------- ЗАПУСК ПРИЛОЖЕНИЯ ----------")
        .appendLine("    ${appInfo.appName()} версия: ${appInfo.versionName()}")
    builder.append(appInfo.extraInfo())
    val message = builder.toString()
    // Set before logging, so if the log call fails it is never retried.
    startLogged = true
    logger.log(message)
}

/**
 * Shares the same once-only flag as a direct call to logStartup.
 */
fun AppLogger.setStartInfo(startInfo: StartInfo) = logStartup(this, startInfo)
