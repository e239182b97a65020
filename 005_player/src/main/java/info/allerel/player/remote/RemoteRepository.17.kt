package info.allerel.player.remote

import info.allerel.player.AppConfig
import info.allerel.player.domain.ErrorReporter
import info.allerel.player.domain.RemoteApi
import info.allerel.player.domain.SessionStore
import info.allerel.player.models.ApiResult
import info.allerel.player.models.PlaybackObject
import info.allerel.player.models.PlaylistInfo
import info.allerel.player.models.ResponseDto
import info.allerel.player.utils.AppLogger

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.network.sockets.ConnectTimeoutException
import io.ktor.client.plugins.HttpRequestTimeoutException
import io.ktor.client.plugins.timeout
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType

import java.io.IOException
import java.nio.channels.UnresolvedAddressException

import kotlinx.serialization.l

class RemoteRepository(
    private val httpClient: HttpClient,
    private val session: SessionStore,
    private val logger: AppLogger,
    private val errorReporter: ErrorReporter,
    private val config: AppConfig,
) : RemoteApi {

    /**
     * The playlist travels in the route, so the JSON body carries only Unit.
     */
    override suspend fun addPlaylist(playlistInfo: PlaylistInfo): ApiResult<Unit> {
        val url = Routes.playlistsAdd(getBaseUrl(), getAppVersion(), playlistInfo)
        val body: Any = Unit
        val parser: (ResponseDto) -> Unit = { }
        val queryParams = emptyMap<String, String>()
        val timeoutMillis: Long? = null

        return try {
            val response = httpClient.post {
                method = HttpMethod.Post
                url(url)
                header("token", getToken())
                setBody<Any>(body)
                contentType(ContentType.Application.Json)
                url {
                    queryParams.forEach { (key, value) -> parameters.append(key, value) }
                }
                timeout {
                    requestTimeoutMillis = timeoutMillis
                }
            }

            // Any status other than 200, including other 2xx codes, returns before the body is
            // read.
            if (response.status.value != 200) {
                logger.error("Ошибка ответа от сервера, код ответа: " + response.status.value)
                return ApiResult.Error.HttpStatus(response.status.value)
            }

            val dto = response.body<ResponseDto>()
            if (!dto.success) {
                // A missing error code maps to -1 before the lookup.
                val error = ApiResult.Error.fromCode(dto.errorCode ?: -1)
                // Every failed response is returned as an error; only those whose shouldReport()
                // is true are also sent to the reporter.
                if (error.shouldReport()) {
                    errorReporter.report(error.description())
                }
                return error
            }

            ApiResult.Success(parser(response.body<ResponseDto>()))
        } catch (e: HttpRequestTimeoutException) {
            ApiResult.Error.Network("Timeout: " + e.message)
        } catch (e: ConnectTimeoutException) {
            ApiResult.Error.Network("No internet: " + e.message)
        } catch (e: IOException) {
            ApiResult.Error.Network(e.message ?: "Network error")
        } catch (e: l) {
            ApiResult.Error.Parsing()
        } catch (e: UnresolvedAddressException) {
            ApiResult.Error.Network(e.message ?: "Network error")
        } catch (e: Exception) {
            // A null message becomes empty, which matches neither word and so yields Unknown.
            val message = e.message ?: ""
            // Host or connection failures count as network errors
            if (!message.contains("Host", ignoreCase = true) &&
                !message.contains("Connection", ignoreCase = true)
            ) {
                ApiResult.Error.Unknown(message)
            } else {
                ApiResult.Error.Network(message)
            }
        }
    }

    override suspend fun searchTracks(query: String, filter: String): ApiResult<List<PlaybackObject>> {
        return getPlaybackObjects(query, filter)
    }
}
