/*
 * Registers the app to start at login on Windows by writing a value named after the app under the
 * current user's Run registry key, and removes that value to disable it. Both calls use JNA's
 * Advapi32Util on the IO dispatcher.
 */
package info.allerel.player.autostart

import com.sun.jna.platform.win32.Advapi32Util
import com.sun.jna.platform.win32.WinReg

import java.nio.file.Paths

import kotlin.io.NoSuchFileException
import kotlin.io.path.notExists

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class WindowsAutostart(private val appInfo: AppInfo) : Autostart {

    override suspend fun enable() {
        withContext(Dispatchers.IO) {
            val path = Paths.get(appInfo.path)
            // Refuses to register an executable that does not exist, so no missing path is
            // written.
            if (path.notExists()) {
                throw NoSuchFileException(file = path.toFile())
            }
            // Creates the Run key when absent so the value can be stored under it.
            if (!runKeyExists()) {
                Advapi32Util.registryCreateKey(WinReg.HKEY_CURRENT_USER, RUN_KEY_PATH)
            }
            // cmd's start with /D runs the app from its own folder, e.g. C:\App\p.exe gets /D
            // "C:\App".
            Advapi32Util.registrySetStringValue(
                WinReg.HKEY_CURRENT_USER,
                RUN_KEY_PATH,
                appInfo.name,
                """cmd /c start "${appInfo.name}" /D "${path.parent}" "${appInfo.path}" --autostart=true""",
            )
        }
    }

    override suspend fun disable() {
        withContext(Dispatchers.IO) {
            // Only the key's presence is checked here, not whether the named value exists.
            if (runKeyExists()) {
                Advapi32Util.registryDeleteValue(
                    WinReg.HKEY_CURRENT_USER,
                    RUN_KEY_PATH,
                    appInfo.name,
                )
            }
        }
    }

    private fun runKeyExists(): Boolean = Advapi32Util.registryKeyExists(
        WinReg.HKEY_CURRENT_USER,
        RUN_KEY_PATH,
    )

    private companion object {
        const val RUN_KEY_PATH = "Software\\Microsoft\\Windows\\CurrentVersion\\Run"
    }
}
