package info.allerel.player.remote

import endpoints.UrlBuilder
import info.allerel.player.AppConfig
import info.allerel.player.domain.ErrorReporter
import info.allerel.player.domain.Localization
import info.allerel.player.domain.RemoteApi
import info.allerel.player.domain.SessionStore
import info.allerel.player.models.ApiResult
import info.allerel.player.models.PlaybackObject
import info.allerel.player.models.ResponseDto
import info.allerel.player.models.SendSignUpDto
import info.allerel.player.models.SignUpResultDto
import info.allerel.player.utils.AppLogger
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.network.sockets.ConnectTimeoutException
import io.ktor.client.plugins.HttpRequestTimeoutException
import io.ktor.client.plugins.timeout
import io.ktor.client.request.header
import io.ktor.client.request.preparePost
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import java.io.IOException
import java.nio.channels.UnresolvedAddressException
import kotlinx.serialization.l

// Excerpt of RemoteRepository. This part holds signUp, which sends the sign-up request,
// reads the response and maps success or failure to an ApiResult.
// Members used here, declared in other parts:
//   private fun getBaseUrl(): String
//   private fun getHttpClient(repository: RemoteRepository): HttpClient
//   private fun getEndpoint(repository: RemoteRepository): String
//   private fun getLogger(repository: RemoteRepository): AppLogger
//   private fun getErrorReporter(repository: RemoteRepository): ErrorReporter
//   private fun toSignUpPair(dto: SignUpResultDto): Pair<PlaybackObject, String>
internal class RemoteRepository(
    private val httpClient: HttpClient,
    val session : SessionStore,
    private val logger: AppLogger,
    private val errorReporter: ErrorReporter,
    private val config: AppConfig
): RemoteApi {

    /**
     * Отправляет запрос на регистрацию.
     * Используется POST с телом SendSignUpDto в JSON и параметром lang в строке запроса,
     * в заголовке token передаётся значение из getEndpoint.
     */
    override suspend fun signUp(
        login: String,
        password: String,
        localization: Localization
    ): ApiResult<Pair<PlaybackObject, String>> {

        val urlPath = UrlBuilder.build(getBaseUrl())
        val urlQuery = mapOf("lang" to localization.name)
        val body = SendSignUpDto(login, password)

        try {
            val statement = getHttpClient(this).preparePost {
                method = HttpMethod.Post
                url(urlPath)
                header("token", getEndpoint(this@RemoteRepository))
                setBody<Any>(body)
                contentType(ContentType.Application.Json)
                // Appends lang after the base URL is set, giving "?lang=" plus the Localization
                // name.
                url { urlQuery.forEach { (key, value) -> parameters.append(key, value) } }
                // null lifts the whole-request time limit for this call only, so a slow sign-up is
                // not cut off by that limit.
                timeout { requestTimeoutMillis = null }
            }

            // Any exception from executing or decoding falls through to the catches below, so
            // signUp always returns an ApiResult.
            return statement.execute().let { response ->
                if (response.status.value == 200) {
                    val decoded = response.body<ResponseDto>()
                    if (decoded.success) {
                        val bodyDto = response.body<SignUpResultDto>()
                        // преобразуем тело ответа к модели Domain
                        ApiResult.Success(toSignUpPair(bodyDto))
                    } else {
                        // A failed response without errorCode is mapped as code -1.
                        val errorCode = decoded.errorCode ?: -1
                        // преобразуем код ошибки от сервера к модели Api Errors
                        val businessError = ApiResult.ApiError.FailureFactory.fromErrorCode(errorCode)
                        // Reporting is a side effect only; the business error is returned whether
                        // or not it is reported.
                        if (businessError.shouldReport()) getErrorReporter(this).report(businessError.reportMessage())
                        businessError
                    }
                } else {
                    getLogger(this).log("Ошибка ответа от сервера, код ответа: ${response.status.value}")
                    ApiResult.ApiError.HttpError(response.status.value)
                }
            }
        } catch (e: HttpRequestTimeoutException) {
            return ApiResult.ApiError.NetworkError("Timeout: " + e.message)
        } catch (e: ConnectTimeoutException) {
            return ApiResult.ApiError.NetworkError("No internet: " + e.message)
        } catch (e: IOException) {
            return ApiResult.ApiError.NetworkError(e.message ?: "Network error")
        } catch ( e: l) {
            // ошибка разбора ответа сервера
            return ApiResult.ApiError.EmptyError()
        } catch ( e: UnresolvedAddressException) {
            return ApiResult.ApiError.NetworkError(e.message ?: "Network error")
        } catch (e: Exception) {
            val message = e.message ?: ""
            // Fallback by message text, case-insensitive: "Connection refused" becomes
            // NetworkError, while a null or unmatched message becomes UnknownError with that text,
            // possibly empty.
            if (message.contains("Host", ignoreCase = true) || message.contains("Connection", ignoreCase = true)) {
                return ApiResult.ApiError.NetworkError(message)
            } else {
                return ApiResult.ApiError.UnknownError(message)
            }
        }
    }
}
