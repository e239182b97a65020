package info.allerel.player.remote

import urls.UrlBuilder
import info.allerel.player.domain.ErrorReporter
import info.allerel.player.domain.RemoteApi
import info.allerel.player.domain.SessionStore
import info.allerel.player.models.ApiResult
import info.allerel.player.models.ResponseDto
import info.allerel.player.models.SendBusinessTypeDto
import info.allerel.player.utils.AppLogger
import info.allerel.player.AppConfig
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
    private val sessionProvider: SessionStore,
    private val logger: AppLogger,
    private val errorReporter: ErrorReporter,
    private val config: AppConfig
) : RemoteApi {

    override suspend fun deletePlaylist(playlistId: Long): ApiResult<Unit> {
        val url = UrlBuilder.buildUrl(getBaseUrl(), getAppVersion())

        val sendBusinessTypeDto = SendBusinessTypeDto(playlistId)
        // The response body is discarded, so success carries Unit.
        val transform: (ResponseDto) -> Unit = { }
        // Empty, so the url block appends no query parameters.
        val queryParams = emptyMap<String, String>()
        val timeoutMillis: Long? = null

        return try {
            val response = httpClient.post {
                method = HttpMethod.Post
                url(url)
                header("token", getToken())
                setBody<Any>(sendBusinessTypeDto)
                contentType(ContentType.Application.Json)
                url { queryParams.forEach { (key, value) -> parameters.append(key, value) } }
                timeout { requestTimeoutMillis = timeoutMillis }
            }
            // Only exactly 200 is accepted; any other status, including other 2xx codes, is a
            // ServerError.
            if (response.status.value != 200) {
                logger.error("Ошибка ответа от сервера, код ответа: " + response.status.value)
                return ApiResult.Error.ServerError(response.status.value)
            }
            val responseDto = response.body<ResponseDto>()
            if (!responseDto.success) {
                // A failed response without an errorCode maps through -1.
                val error = ApiResult.Error.fromCode(responseDto.errorCode ?: -1)
                if (error.shouldReport()) {
                    errorReporter.report(error.reportData())
                }
                return error
            }
            ApiResult.Success(transform(response.body<ResponseDto>()))
        } catch (e: HttpRequestTimeoutException) {
            ApiResult.Error.NoConnection("Timeout: " + e.message)
        } catch (e: ConnectTimeoutException) {
            ApiResult.Error.NoConnection("No internet: " + e.message)
        } catch (e: IOException) {
            ApiResult.Error.NoConnection(e.message ?: "Network error")
        } catch (e: l) {
            ApiResult.Error.ParsingError()
        } catch (e: UnresolvedAddressException) {
            ApiResult.Error.NoConnection(e.message ?: "Network error")
        } catch (e: Exception) {
            // A null message becomes "", which contains neither keyword and so yields Unknown("").
            val message = e.message ?: ""
            // Host and connection failures are reported as missing connectivity
            if (!message.contains("Host", ignoreCase = true) &&
                !message.contains("Connection", ignoreCase = true)
            ) {
                ApiResult.Error.Unknown(message)
            } else {
                ApiResult.Error.NoConnection(message)
            }
        }
    }
}
