/*
 * Appends timestamped lines to log.txt in the app storage directory. Each log call launches a
 * coroutine in the given scope, and a shared mutex makes writes and clearing run one at a time.
 * Both info and warn write through log with no level marker.
 */
package info.allerel.player.logging

import info.allerel.player.utils.AppLogger
import info.allerel.player.utils.AppStorage
import info.allerel.player.utils.Timestamps
import java.io.File
import java.io.FileWriter
import java.io.PrintWriter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class FileLogger(private val scope: CoroutineScope) : AppLogger {
  private val logFile = File(AppStorage.directoryPath(), "log.txt")
  private val mutex = Mutex()

  // Appends the message to the log file asynchronously, serialized by the mutex.
  override fun log(message: String) {
    scope.launch {
      mutex.withLock {
        // The FileWriter opens in append mode, and use closes the writer after each single line.
        PrintWriter(FileWriter(logFile, true)).use { writer ->
          writer.println("${Timestamps.now()}: $message")
        }
      }
    }
  }

  suspend fun readLogLines(): List<String> {
    // A missing file yields an empty list instead of throwing.
    if (!logFile.exists()) return emptyList()
    return logFile.readLines()
  }

  suspend fun clear() {
    mutex.withLock {
      // Clearing empties an existing file rather than deleting it; a missing file stays absent.
      if (!logFile.exists()) return
      logFile.writeText("")
    }
  }

  override fun info(message: String) {
    log(message)
  }

  override fun warn(message: String) {
    log(message)
  }

  fun logPath(): String {
    return AppStorage.directoryPath() + "log.txt"
  }
}
