package info.allerel.player.remote

import urls.UrlBuilder
import info.allerel.player.domain.ErrorReporter
import info.allerel.player.domain.RemoteApi
import info.allerel.player.domain.SessionStore
import info.allerel.player.models.ApiResult
import info.allerel.player.models.ResponseDto
import info.allerel.player.models.SendMusicStylesDto
import info.allerel.player.utils.AppLogger
import info.allerel.player.AppConfig

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.network.sockets.ConnectTimeoutException
import io.ktor.client.plugins.HttpRequestTimeoutException
import io.ktor.client.plugins.timeout
import io.ktor.client.request.header
import io.ktor.client.request.prepareRequest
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
    private val config: AppConfig
) : RemoteApi {

    /**
     * Turns every outcome into an ApiResult: non-200 status, a response with success false, and
     * thrown exceptions all come back as ApiError values, so callers never see an exception from
     * here.
     */
    private suspend inline fun <reified T> makeRequest(
        method: HttpMethod,
        path: String,
        body: Any,
        queryParams: Map<String, String> = emptyMap(),
        timeoutMillis: Long? = null,
        transform: (ResponseDto) -> T
    ): ApiResult<T> {
        val fullUrl = UrlBuilder.join(getBaseUrl(), path)
        return try {
            val response = httpClient.prepareRequest {
                this.method = method
                url(fullUrl)
                header("token", getToken())
                setBody(body)
                contentType(ContentType.Application.Json)
                url {
                    // Each entry is appended to the query already present in fullUrl.
                    queryParams.forEach { (k, v) -> parameters.append(k, v) }
                }
                timeout { requestTimeoutMillis = timeoutMillis }
            }.execute()
            // Only exactly 200 counts; any other status, including other 2xx codes, returns
            // HttpError before the body is read.
            if (response.status.value != 200) {
                logger.error("Ошибка ответа от сервера, код ответа: ${response.status.value}")
                return ApiResult.ApiError.HttpError(response.status.value)
            }

            val responseDto = response.body<ResponseDto>()

            if (!responseDto.success) {
                val apiError = if (responseDto.errorCode != null) {
                    ApiResult.ApiError.fromCode(responseDto.errorCode)
                } else {
                    // A failed response without errorCode is mapped through -1.
                    ApiResult.ApiError.fromCode(-1)
                }
                // Only errors whose shouldReport is true are sent to errorReporter; the error is
                // returned either way.
                if (apiError.shouldReport()) {
                    errorReporter.report(apiError.reportPayload())
                }
                return apiError
            }

            ApiResult.Success(transform(response.body<ResponseDto>()))

        } catch (e: HttpRequestTimeoutException) {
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
            // A null message becomes an empty string, which matches neither word below, so the
            // result is UnknownError with an empty message.
            val message = e.message ?: ""
            // Host and connection failures are reported as network errors
            if (message.contains("Host", ignoreCase = true) || message.contains("Connection", ignoreCase = true)) {
                ApiResult.ApiError.NetworkError(message)
            } else {
                ApiResult.ApiError.UnknownError(message)
            }
        }
    }

    override suspend fun removeLikedTracks(ids: List<Long>): ApiResult<Unit> = makeRequest(
        HttpMethod.Post,
        getRequestPath(),
        body = SendMusicStylesDto(ids)
    ) { Unit }

}
