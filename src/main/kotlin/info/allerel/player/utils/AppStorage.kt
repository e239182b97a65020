package info.allerel.player.utils

import java.io.File

/**
 * The program's storage folder: the `player.home` setting, else `.player` under the user's home.
 */
object AppStorage {
    // Created when missing; the path ends with a separator, so a file name can be appended.
    fun directoryPath(): String {
        val dir = System.getProperty("player.home")?.let(::File)
            ?: File(System.getProperty("user.home"), ".player")
        dir.mkdirs()
        return dir.absolutePath + File.separator
    }
}
