package info.allerel.player.remote

import info.allerel.player.AppConfig
import info.allerel.player.domain.TrackPlayer
import info.allerel.player.models.Track
import info.allerel.player.utils.AppLogger
import info.allerel.player.utils.AppStorage
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.statement.readRawBytes
import java.io.File
import java.io.IOException
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Plays a track from the storage folder on [output], fetching its file there first when it is not there yet.
 */
class TrackPlayerImpl(
    private val httpClient: HttpClient,
    private val config: AppConfig,
    private val logger: AppLogger,
    private val output: SoundOutput,
) : TrackPlayer {
    override suspend fun play(track: Track): Result<Unit> = try {
        val file = File(AppStorage.directoryPath(), track.fileName)
        if (!file.exists()) httpClient.fetchTrack(config, track, file)
        withContext(Dispatchers.IO) { output.play(file) }
        logger.log("Воспроизведение трека ${track.id}: ${track.name}")
        Result.success(Unit)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        logger.error("Ошибка воспроизведения трека ${track.id}: ${e.message}")
        Result.failure(e)
    }
}

/**
 * Fetches [track]'s file into [file]. A path without a scheme is on the API's host
 * ([AppConfig.defaultUrl]).
 */
suspend fun HttpClient.fetchTrack(config: AppConfig, track: Track, file: File) {
    val url = if (track.path.contains("://")) track.path else UrlBuilder.join(config.defaultUrl, track.path)
    val response = get(url)
    if (response.status.value != 200) throw IOException("HTTP ${response.status.value} for $url")
    val bytes = response.readRawBytes()
    // Written aside first, so a broken download never stands as the track's file.
    withContext(Dispatchers.IO) {
        val part = File(file.path + ".part")
        part.writeBytes(bytes)
        if (!part.renameTo(file)) throw IOException("Cannot store ${file.path}")
    }
}
