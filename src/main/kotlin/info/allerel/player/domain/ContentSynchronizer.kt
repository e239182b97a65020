package info.allerel.player.domain

import info.allerel.player.AppConfig
import info.allerel.player.remote.fetchTrack
import info.allerel.player.utils.AppLogger
import info.allerel.player.utils.AppStorage
import io.ktor.client.HttpClient
import java.io.File
import kotlin.coroutines.cancellation.CancellationException

/**
 * Brings the track files that the stored configurations list into the storage folder, where the
 * track player looks for them. A file already there is kept; one that fails is logged and left to a
 * later sync.
 */
class ContentSynchronizer(
    private val repository: ConfigRepository,
    private val httpClient: HttpClient,
    private val config: AppConfig,
    private val logger: AppLogger,
) {
    suspend fun sync() {
        val tracks = repository.stored().values.flatMap { it.tracks }.distinctBy { it.fileName }
        for (track in tracks) {
            val file = File(AppStorage.directoryPath(), track.fileName)
            if (file.exists()) continue
            try {
                httpClient.fetchTrack(config, track, file)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                logger.error("Ошибка загрузки файла трека ${track.id}: ${e.message}")
            }
        }
    }
}
