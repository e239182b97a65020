/*
 * Detects the host operating system and the running process's executable path, then judges whether
 * the app runs packaged.
 */
package info.allerel.player.autostart

import java.nio.file.Path
import java.nio.file.Paths

import kotlin.io.path.nameWithoutExtension

object Platform {
    val operatingSystem: OperatingSystem
        get() {
            val os = System.getProperty("os.name").lowercase()
            // Matched by lowercase substring: the first branch that matches wins, and unknown
            // names fall back to Linux.
            return when {
                os.contains("win") -> OperatingSystem.Windows
                os.contains("mac") -> OperatingSystem.MacOS
                else -> OperatingSystem.Linux
            }
        }

    /**
     * Computed once at initialization; the Optional get throws if no command is reported.
     */
    val executablePath: Path = Paths.get(ProcessHandle.current().info().command().get())

    // True when started from a native executable rather than through the java launcher
    val isPackaged: Boolean = executablePath.nameWithoutExtension != "java"
}
