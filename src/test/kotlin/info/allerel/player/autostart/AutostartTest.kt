/*
 * Checks that MacAutostart writes and removes its launch-agent plist, and that Platform reads the
 * operating system from its name. The user.home and os.name properties are redirected during the
 * tests and restored after each one.
 */
package info.allerel.player.autostart

import java.nio.file.Files
import kotlin.io.path.exists
import kotlin.io.path.readText
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking

class AutostartTest {
    /**
     * Captured at construction so that restore() can put the real values back.
     */
    private val home = System.getProperty("user.home")
    private val osName = System.getProperty("os.name")

    @AfterTest
    fun restore() {
        System.setProperty("user.home", home)
        System.setProperty("os.name", osName)
    }

    @Test
    fun macAutostartWritesThePlistOnEnableAndDeletesItOnDisable() = runBlocking {
        val tempHome = Files.createTempDirectory("home")
        val agents = tempHome.resolve("Library/LaunchAgents")
        System.setProperty("user.home", tempHome.toString())
        // With user.home redirected, the plist is written under the temporary
        // Library/LaunchAgents.
        val autostart = MacAutostart(AppInfo("player", "/opt/player/bin/player"))
        val plist = agents.resolve("player.plist")

        autostart.enable()
        val text = plist.readText()
        assertTrue("<string>player</string>" in text)
        assertTrue("<string>/opt/player/bin/player</string>" in text)
        // The plist must carry the label, the executable path and the autostart argument.
        assertTrue("<string>--autostart=true</string>" in text)

        autostart.disable()
        assertFalse(plist.exists())
        // A second disable, with the file already gone, must not throw.
        autostart.disable()
    }

    @Test
    fun platformTellsTheOperatingSystemByItsName() {
        val expected = mapOf(
            "Windows 11" to OperatingSystem.Windows,
            "Mac OS X" to OperatingSystem.MacOS,
            "Linux" to OperatingSystem.Linux,
        )
        for ((name, os) in expected) {
            System.setProperty("os.name", name)
            // operatingSystem must follow the property on each read, not a value cached at first
            // use.
            assertEquals(os, Platform.operatingSystem)
        }
        System.setProperty("os.name", osName)
        // Run from the test classpath, the program is not packaged, yet executablePath still names
        // an existing file.
        assertFalse(Platform.isPackaged)
        assertTrue(Platform.executablePath.exists())
    }
}
