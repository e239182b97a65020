package info.allerel.player.remote

import info.allerel.player.AppConfig
import info.allerel.player.domain.ErrorReporter
import info.allerel.player.domain.RemoteApi
import info.allerel.player.domain.SessionStore
import info.allerel.player.models.ApiResult
import info.allerel.player.models.ApiResult.ApiError
import info.allerel.player.models.PlaylistInfo
import info.allerel.player.models.ResponseDto
import info.allerel.player.utils.AppLogger

import io.ktor.client.HttpClient
import io.ktor.client.call.bodyNullable
import io.ktor.client.network.sockets.ConnectTimeoutException
import io.ktor.client.plugins.HttpRequestTimeoutException
import io.ktor.client.plugins.timeout
import io.ktor.client.request.header
import io.ktor.client.request.preparePost
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

import java.io.IOException
import java.nio.channels.UnresolvedAddressException

import kotlinx.serialization.l

// Sends requests to the server and turns the response, or any failure, into an ApiResult.
class RemoteRepository(
    private val httpClient: HttpClient,
    private val session: SessionStore,
    private val logger: AppLogger,
    private val errorReporter: ErrorReporter,
    private val config: AppConfig
) : RemoteApi {

    override suspend fun updatePlaylist(playlist: PlaylistInfo): ApiResult<Unit> {
        // The reply only needs to report success, so the parser returns Unit.
        return requestParseList(
            url = UrlBuilder.post(baseUrl, appVersion, playlist),
            dto = Unit,
            parse = { })
    }

    private suspend inline fun <reified T> requestParseList(
        url: String,
        dto: Any,
        params: Map<String, String> = emptyMap(),
        timeoutMillis: Long? = null,
        noinline parse: (ResponseDto) -> T
    ): ApiResult<T> {
        return try {
            val response = httpClient.preparePost(urlString = url) {
                header("token", token)
                setBody(dto)
                contentType(ContentType.Application.Json)
                url { params.forEach { parameters.append(it.key, it.value) } }
                // A null timeout leaves the client's default request timeout in place.
                timeout { timeoutMillis?.let { requestTimeoutMillis = it } }
            }.execute()

            // Only status 200 is treated as a reply; any other code, including other 2xx codes,
            // becomes HttpError.
            if (response.status.value == 200) {
                // Stage 1: check success
                val baseDto = response.bodyNullable<ResponseDto>() as ResponseDto
                if (baseDto.success) {
                    val dto = response.bodyNullable<ResponseDto>() as ResponseDto
                    ApiResult.Success(parse(dto))
                } else {
                    // A failed reply with no errorCode is mapped as code -1.
                    val error = ApiError.create(baseDto.errorCode ?: -1)
                    if (error.shouldLog()) errorReporter.report(error.message())
                    error
                }
            } else {
                logger.log("Ошибка ответа от сервера, код ответа: ${response.status.value}")
                ApiError.HttpError(response.status.value)
            }
        } catch (e: HttpRequestTimeoutException) {
            ApiError.NetworkError("Timeout: ${e.message}")
        } catch (e: ConnectTimeoutException) {
            ApiError.NetworkError("No internet: ${e.message}")
        } catch (e: IOException) {
            ApiError.NetworkError(e.message ?: "Network error")
        } catch (e: l) {
            ApiError.EmptyError()
        } catch (e: UnresolvedAddressException) {
            ApiError.NetworkError(e.message ?: "Network error")
        } catch (e: Exception) {
            // This fallback sorts errors by message text, so a message mentioning Host or
            // Connection counts as a network error and an empty message gives UnknownError("").
            val msg = e.message ?: ""
            if (msg.contains("Host", true) || msg.contains("Connection", true))
                ApiError.NetworkError(msg)
            else
                ApiError.UnknownError(msg)

        }
    }
}
