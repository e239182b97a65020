package info.allerel.player.remote

import urls.UrlBuilder
import info.allerel.player.ApiConfig
import info.allerel.player.AppConfig
import info.allerel.player.domain.ErrorReporter
import info.allerel.player.domain.RemoteApi
import info.allerel.player.domain.SessionStore
import info.allerel.player.models.ApiResult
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
    private val sessionStore: SessionStore,
    private val logger: AppLogger,
    private val errorReporter: ErrorReporter,
    private val appConfig: AppConfig
) : RemoteApi {

    override suspend fun saveDeviceInfo(
        version: String,
        os: String,
        platformInfo: ApiConfig
    ): ApiResult<Unit> {

        val url = (UrlBuilder.buildUrl(getBaseUrl(), getAppVersion()))
        val body: Any = Unit
        val params = mapOf(
            "version" to version,
            "os" to os,
            "platform_info" to platformInfo.toPlatformInfo()
        )
        val mapper: (ResponseDto) -> Unit = { }
        val timeoutMillis: Long? = null

        return try {
            val response = httpClient.post {
                method = HttpMethod.Post
                url(url)
                header("token", getToken())
                setBody(body)
                contentType(ContentType.Application.Json)
                // Each value is sent as a query parameter through toString(), not in the JSON
                // body.
                this.url { params.forEach { (key, value) -> parameters.append(key, value.toString()) } }
                timeout {
                    requestTimeoutMillis = timeoutMillis
                }
            }
            // Only exactly 200 counts as success, so any other 2xx status also becomes HttpError.
            if (response.status.value != 200) {
                val errorMsg = "Ошибка ответа от сервера, код ответа: ${response.status.value}"
                logger.log(errorMsg)
                ApiResult.ApiError.HttpError(response.status.value)
            } else {
                val dto = response.body<ResponseDto>()
                if (dto.success) {
                    // The mapped result is taken from a second read of the body
                    ApiResult.Success(mapper(response.body<ResponseDto>()))
                } else {
                    // A missing error code is passed on as -1.
                    val error = ApiResult.ApiError.FailureFactory.fromCode(dto.errorCode ?: -1)
                    if (error.shouldLog()) {
                        errorReporter.log(error.message())
                    }
                    error
                }
            }
        } catch (e: HttpRequestTimeoutException) {
            ApiResult.ApiError.NetworkError("Timeout: ${e.message}")
        } catch (e: ConnectTimeoutException) {
            ApiResult.ApiError.NetworkError("No internet: ${e.message}")
        } catch (e: l) {
            ApiResult.ApiError.EmptyError()
        } catch (e: IOException) {
            ApiResult.ApiError.NetworkError(e.message ?: "Network error")
        } catch (e: UnresolvedAddressException) {
            ApiResult.ApiError.NetworkError(e.message ?: "Network error")
        } catch (e: Exception) {
            val msg = e.message ?: ""
            // Last-resort sorting by message text. A null message becomes "" and falls through to
            // UnknownError.
            if (msg.contains("Host", ignoreCase = true) || msg.contains("Connection", ignoreCase = true)) {
                ApiResult.ApiError.NetworkError(msg)
            } else {
                ApiResult.ApiError.UnknownError(msg)
            }
        }
    }

}
