/*
 * Checks that FileLogger writes each message to log.txt in the storage folder, after a millisecond
 * timestamp. It also checks that the lines read back and that clear empties them.
 */
package info.allerel.player.logging

import java.io.File
import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking

class FileLoggerTest {
    @Test
    fun writesTimestampedLinesToLogTxtInTheStorageFolderAndClears() = runBlocking {
        val home = Files.createTempDirectory("log").toFile()
        System.setProperty("player.home", home.path)
        lateinit var logger: FileLogger
        // The logger is given this scope, so leaving coroutineScope waits for any writes it
        // launched before the file is read.
        coroutineScope {
            logger = FileLogger(this)
            logger.log("first")
            logger.error("second")
        }

        assertEquals(File(home, "log.txt").absolutePath, logger.logPath())
        val lines = logger.readLogLines()
        assertEquals(2, lines.size)
        assertTrue(lines[0].matches(Regex("""\d{4}-\d\d-\d\d \d\d:\d\d:\d\d\.\d{3}: first""")))
        assertTrue(lines[1].endsWith(": second"))

        logger.clear()
        assertEquals(emptyList(), logger.readLogLines())
    }
}
