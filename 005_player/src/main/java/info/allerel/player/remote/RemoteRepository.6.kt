package info.allerel.player.remote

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
import kotlinx.serialization.SerializationException

class RemoteRepository(
    private val httpClient: HttpClient,
    private val session: SessionStore,
    private val logger: AppLogger,
    private val errorReporter: ErrorReporter,
    private val config: AppConfig
) : RemoteApi {

    override suspend fun logout(): ApiResult<Unit> {
        val url = UrlBuilder.build(getBaseUrl(), getAppVersion())
        return executeRequest(
            url,
            HttpMethod.Post,
            Unit,
            { }
        )
    }

    private fun getUrl(): String {
        // With no vertical id the default URL is used; otherwise the host is the vertical id
        // followed by the server postfix.
        if (config.verticalId.isEmpty()) {
            return config.defaultUrl
        }
        return "https://${config.verticalId}${config.serverPostfix}"
    }


    private fun getBaseUrl(): String {
        val url = getUrl()
        val player = config.basePostfix
        return "$url$player"
    }

    private fun getAppVersion(): String {
        return session.getVersion() ?: ""
    }

    private fun getToken(): String {
        // A missing token still sends the header, with an empty value.
        return session.getToken() ?: ""
    }

    private suspend inline fun <reified T : Any> executeRequest(
        url: String,
        method: HttpMethod,
        body: Any,
        noinline transform: (ResponseDto) -> T,
        params: Map<String, String> = emptyMap(),
        timeoutMillis: Long? = null
    ): ApiResult<T> {
        // Catch order matters: Ktor's timeout exceptions are IOExceptions, so they must come
        // before the IOException catch to keep their own messages.
        return try {
            val client = httpClient

            val response = client.post {
                // The caller's method replaces the POST that post{} would otherwise send.
                this.method = method
                url(url)
                header("token", getToken())
                setBody(body)
                contentType(ContentType.Application.Json)
                // Params go into the query string, not the JSON body.
                url {
                    params.forEach { (key, value) ->
                        parameters.append(key, value)
                    }
                }

                timeout {
                    requestTimeoutMillis = timeoutMillis
                }
            }

            // Only exactly 200 counts as a reply; any other status, including other 2xx codes,
            // becomes HttpError.
            if (response.status.value == 200) {
                val resultDto = response.body<ResponseDto>()
                if (resultDto.success) {
                    // The transform receives a freshly read body
                    ApiResult.Success(transform(response.body<ResponseDto>()))
                } else {
                    // A failed reply without an error code is mapped as code -1.
                    val error = ApiResult.ApiError.fromCode(resultDto.errorCode ?: -1)
                    if (error.shouldReport()) {
                        errorReporter.report(error.message())
                    }
                    error
                }
            } else {
                logger.error("Ошибка ответа от сервера, код ответа: ${response.status.value}")
                ApiResult.ApiError.HttpError(response.status.value)
            }


        } catch (ex: HttpRequestTimeoutException) {
            ApiResult.ApiError.NetworkError("Timeout: ${ex.message}")
        } catch (ex: ConnectTimeoutException) {
            ApiResult.ApiError.NetworkError("No internet: ${ex.message}")
        } catch (ex: IOException) {
            ApiResult.ApiError.NetworkError(ex.message ?: "Network error")
        } catch (ex: SerializationException) {
            // A body that does not decode as ResponseDto yields EmptyError rather than an
            // exception.
            ApiResult.ApiError.EmptyError()
        } catch (ex: UnresolvedAddressException) {
            ApiResult.ApiError.NetworkError(ex.message ?: "Network error")
        } catch (ex: Exception) {
            val message = ex.message ?: ""
            // Anything uncaught above is sorted by message text: "Host" or "Connection" anywhere,
            // in any case, counts as a network error.
            if (message.contains("Host", ignoreCase = true) ||
                message.contains("Connection", ignoreCase = true)
            ) {
                ApiResult.ApiError.NetworkError(message)
            } else {
                ApiResult.ApiError.UnknownError(message)
            }
        }
    }
}
