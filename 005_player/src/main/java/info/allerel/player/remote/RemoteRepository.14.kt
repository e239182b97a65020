package info.allerel.player.remote

import info.allerel.player.AppConfig
import info.allerel.player.domain.ErrorReporter
import info.allerel.player.domain.Localization
import info.allerel.player.domain.RemoteApi
import info.allerel.player.domain.SessionStore
import info.allerel.player.models.ApiResult
import info.allerel.player.models.PlaylistInfo
import info.allerel.player.models.PlaylistType
import info.allerel.player.models.ResponseDto
import info.allerel.player.models.ResponsePlaylistsInfoDto
import info.allerel.player.utils.AppLogger

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.network.sockets.ConnectTimeoutException
import io.ktor.client.plugins.HttpRequestTimeoutException
import io.ktor.client.request.header
import io.ktor.client.request.prepareRequest
import io.ktor.client.request.url
import io.ktor.http.HttpMethod

import java.io.IOException
import java.nio.channels.UnresolvedAddressException

import kotlinx.serialization.SerializationException

class RemoteRepository(
    private val httpClient: HttpClient,
    private val session: SessionStore,
    private val logger: AppLogger,
    private val errorReporter: ErrorReporter,
    private val config: AppConfig,
) : RemoteApi {

    /*
    ======================================================
           Управление плейлистами удаленного хоста
    ======================================================
    */

    override suspend fun getPlaylistsByType(type: PlaylistType, localization: Localization): ApiResult<List<PlaylistInfo>> {
        val url: String = UrlBuilder.getPlaylistsByTypeUrl(getBaseUrl(),getAppVersion(),type)
        // Sent as the "lang" query parameter on every request.
        val params: Map<String, String> = mapOf("lang" to localization.value)
            try {
                val response = httpClient.prepareRequest {
                    url(url)
                    header("token", getEndpoint(this@RemoteRepository))
                    // Query parameters
                    url { params.forEach { (key, value) -> parameters.append(key, value) } }
                    method = HttpMethod.Get
                }.execute()

                // Any status other than 200, including other 2xx codes, returns HttpError carrying
                // that code, and the body is never decoded.
                val outRaw = if (response.status.value !=200){
                    logger.log("Ошибка ответа от сервера, код ответа: ${response.status.value}")
                    return ApiResult.ApiError.HttpError(httpCode = response.status.value)
                }
                else response.body<ResponseDto>()

                if (!outRaw.success) {
                    // A failure without an error code maps to code -1.
                    val error = ApiResult.ApiError.fromCode(outRaw.errorCode ?: -1)
                    if (error.shouldReport())
                        errorReporter.report(error.toReport())
                    return error
                }

                // Read as the playlist payload only after the generic envelope reported success.
                // ResponseDto serves only for the success flag and error code.
                val dto = response.body<ResponsePlaylistsInfoDto>()

                return ApiResult.Success(toPlaylists(type,dto))

            } catch (e: HttpRequestTimeoutException) {
                return ApiResult.ApiError.NetworkError("Timeout: ${e.message}")
            } catch (e: ConnectTimeoutException) {
                return ApiResult.ApiError.NetworkError("No internet: ${e.message}")
            } catch (e: IOException) {
                return ApiResult.ApiError.NetworkError(e.message ?: "Network error")
            } catch (e: SerializationException) {
                // Malformed or mismatched JSON yields EmptyError, not a network error.
                return ApiResult.ApiError.EmptyError()
            } catch (e: UnresolvedAddressException){
                return ApiResult.ApiError.NetworkError(e.message ?: "Network error")
            } catch (e: Exception){
                println(e)
                val msg = e.message ?: ""
                // Unclassified exceptions are sorted by message text, case-insensitively: "Host"
                // or "Connection" counts as a network error. A null message becomes "" and lands
                // in UnknownError.
                return if (msg.contains("Host", ignoreCase = true) ||
                    msg.contains("Connection", ignoreCase = true)) {
                    ApiResult.ApiError.NetworkError(msg)
                } else {
                    ApiResult.ApiError.UnknownError(msg)
                }
            }
    }

}
