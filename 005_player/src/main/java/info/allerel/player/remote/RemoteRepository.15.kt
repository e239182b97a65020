package info.allerel.player.remote

import info.allerel.player.AppConfig
import info.allerel.player.domain.ErrorReporter
import info.allerel.player.domain.RemoteApi
import info.allerel.player.domain.SessionStore
import info.allerel.player.models.ApiResult
import info.allerel.player.models.PlaybackItem
import info.allerel.player.models.PlaylistInfo
import info.allerel.player.models.ResponseDto
import info.allerel.player.models.ResponseListTracksInfoDto
import info.allerel.player.utils.AppLogger
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.network.sockets.ConnectTimeoutException
import io.ktor.client.plugins.HttpRequestTimeoutException
import io.ktor.client.request.get
import io.ktor.client.request.header
import java.io.IOException
import java.nio.channels.UnresolvedAddressException
import kotlinx.serialization.l

// Remote API client: sends HTTP requests and maps responses and failures to ApiResult.
class RemoteRepository(
    private val httpClient: HttpClient,
    private val session: SessionStore,
    private val logger: AppLogger,
    private val errorReporter: ErrorReporter,
    private val config: AppConfig,
) : RemoteApi {

    override suspend fun getPlaylistItems(
        playlistInfo: PlaylistInfo
    ): ApiResult<List<PlaybackItem>> {
        val url = UrlBuilder.playlistTracksUrl(getBaseUrl(), getAppVersion(), playlistInfo)
        return try {
            val response = httpClient.get(url) {
                header("token", getToken())
            }
            // Only status 200 counts as success; any other code, including other 2xx, returns
            // HttpError without reading the body.
            if (response.status.value != 200) {
                logger.error("Ошибка ответа от сервера, код ответа: ${response.status.value}")
                return ApiResult.ApiError.HttpError(response.status.value)
            }
            // The body is decoded once as ResponseDto to check the success flag, then again at the
            // next step as the track list.
            val responseDto: ResponseDto = response.body()
            if (!responseDto.success) {
                val apiError =
                    ApiResult.ApiError.fromCode(responseDto.errorCode ?: -1)
                if (apiError.isReportable()) {
                    errorReporter.report(apiError.details())
                }
                return apiError
            }
            val list: ResponseListTracksInfoDto = response.body()
            ApiResult.Success(toTracks(list))

        } catch (e: HttpRequestTimeoutException) {
            // Timeout branches come before IOException so a timeout keeps its own message.
            ApiResult.ApiError.NetworkError("Timeout: ${e.message}")
        } catch (e: ConnectTimeoutException) {
            ApiResult.ApiError.NetworkError("No internet: ${e.message}")
        } catch (e: IOException) {
            ApiResult.ApiError.NetworkError(e.message ?: "Network error")
        } catch (e: l) {
            ApiResult.ApiError.EmptyError()
        } catch (e: UnresolvedAddressException) {
            ApiResult.ApiError.NetworkError(e.message ?: "Network error")
        } catch (e: Exception) {
            println(e)
            val errorMessage: String = e.message ?: ""
            // Anything else is sorted by message text; "Host" or "Connection", in any case, means
            // a network failure.
            if (
                errorMessage.contains("Host", ignoreCase = true) ||
                errorMessage.contains("Connection", ignoreCase = true)
            ) ApiResult.ApiError.NetworkError(errorMessage)
            else ApiResult.ApiError.UnknownError(errorMessage)
        }
    }
}
