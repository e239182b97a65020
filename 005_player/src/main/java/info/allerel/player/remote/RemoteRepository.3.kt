package info.allerel.player.remote

import info.allerel.player.AppConfig
import info.allerel.player.domain.ErrorReporter
import info.allerel.player.domain.RemoteApi
import info.allerel.player.domain.SessionStore
import info.allerel.player.models.ApiResult
import info.allerel.player.models.LoginPasswordCodeDto
import info.allerel.player.models.RequestTokenDto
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
    private val sessionStore: SessionStore,
    private val logger: AppLogger,
    private val errorReporter: ErrorReporter,
    private val appConfig: AppConfig
) : RemoteApi {

    /**
     * Exchanges email, password and confirmation code for a token. Failures come back as ApiResult
     * errors instead of being thrown.
     */
    override suspend fun confirmCode(
        email: String,
        password: String,
        code: String
    ): ApiResult<String> {
        val endpoint = Endpoints.loginWithCode(getBaseUrl())
        val body = LoginPasswordCodeDto(
            email = email,
            password = password,
            code = code
        )
        val transform = { dto: RequestTokenDto -> dto.token }
        val queryParameters = emptyMap<String, String>()
        val timeoutMillis: Long? = null
        return try {
            val response = httpClient.post {
                method = HttpMethod.Post
                url(endpoint)
                header("token", getToken())
                setBody<Any>(body)
                contentType(ContentType.Application.Json)
                url { queryParameters.forEach { (key, value) -> parameters.append(key, value) } }
                timeout { requestTimeoutMillis = timeoutMillis }
            }
            // Only status 200 counts as success, so other 2xx codes also return Http errors.
            if (response.status.value != 200) {
                logger.error("Ошибка ответа от сервера, код ответа: " + response.status.value)
                return ApiResult.Error.Http(response.status.value)
            }
            // The envelope's success flag is checked first, and only then is the same response
            // decoded as RequestTokenDto.
            val result = response.body<ResponseDto>()
            if (!result.success) {
                // A missing error code from the server is mapped as -1
                val error = ApiResult.Error.fromCode(result.errorCode ?: -1)
                if (error.isReportable) {
                    errorReporter.report(error.details)
                }
                return error
            }
            ApiResult.Success(transform(response.body<RequestTokenDto>()))
        } catch (e: HttpRequestTimeoutException) {
            ApiResult.Error.Network("Timeout: " + e.message)
        } catch (e: ConnectTimeoutException) {
            ApiResult.Error.Network("No internet: " + e.message)
        } catch (e: IOException) {
            ApiResult.Error.Network(e.message ?: "Network error")
        } catch (e: SerializationException) {
            ApiResult.Error.Serialization()
        } catch (e: UnresolvedAddressException) {
            ApiResult.Error.Network(e.message ?: "Network error")
        } catch (e: Exception) {
            // Any other exception is sorted by its message text. A message containing "Host" or
            // "Connection" (any case) becomes a network error, and anything else becomes Unknown.
            // A null message becomes "", which maps to Unknown.
            val message = e.message ?: ""
            if (!message.contains("Host", ignoreCase = true) &&
                !message.contains("Connection", ignoreCase = true)
            ) {
                ApiResult.Error.Unknown(message)
            } else {
                ApiResult.Error.Network(message)
            }
        }
    }

}
