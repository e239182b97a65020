package info.allerel.player.remote

import info.allerel.player.domain.ErrorReporter
import info.allerel.player.domain.Localization
import info.allerel.player.domain.RemoteApi
import info.allerel.player.domain.SessionStore
import info.allerel.player.models.ApiResult
import info.allerel.player.models.ConfirmationCodeDto
import info.allerel.player.models.ResponseDto
import info.allerel.player.models.SendPhoneNumberDto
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
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.contentType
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

    /**
     * Both getters read config on every access, so each request uses the current values.
     */
    private val baseUrl: String
        get() = config.rpcGatewayBaseUrl
    private val endpoint: String
        get() = config.rpcGatewayEndpoint


    /**
     * Maps every outcome to an ApiResult: Success only for status 200 with success true; any
     * thrown Exception becomes an error result.
     */
    override suspend fun sendConfirmationCode(
        phone: String,
        localization: Localization
    ): ApiResult<String> {
        return try {
            val requestUrl: String = UrlBuilder.build(baseUrl)
            val queryParams = mapOf("lang" to localization.name)
            val response: HttpResponse =
                httpClient.post(requestUrl) {
                    // no per-request timeout: the client's defaults apply
                    timeout {
                        requestTimeoutMillis = null
                    }
                    header("token", endpoint)
                    contentType(ContentType.Application.Json)
                    setBody<Any>(SendPhoneNumberDto(phone))
                    url {
                        queryParams.forEach { (key, value) -> parameters.append(key, value) }
                    }
                }

            // Only exactly 200 counts as a reply; other 2xx codes become HttpError.
            if (response.status.value == 200) {
                val dto =    response.body<ResponseDto>()

                // Обработка успешного ответа
                    if (dto.success == true) {

                        // The same body is parsed a second time, now as ConfirmationCodeDto, to
                        // get the code.
                        val code = response.body<ConfirmationCodeDto>()
                    ApiResult.Success(toCode(code))
                } else {
                        // A missing errorCode is looked up as -1.
                        val responseError = ApiResult.ApiError.FailureFactory.fromCode(dto.errorCode ?: -1)
                        if (responseError.shouldReport()) {
                            // If report throws, the catch clauses below map that exception
                            // instead.
                            errorReporter.report(responseError.message())
                        }
                        return responseError
                }

            } else {

                logger.log("Ошибка ответа от сервера, код ответа: ${response.status.value}")
                ApiResult.ApiError.HttpError(response.status.value)
            }
        } catch (e: HttpRequestTimeoutException) {
            // Both timeout catches must stay before IOException, which they extend in Ktor, or
            // their prefixed messages are lost.
            ApiResult.ApiError.NetworkError("Timeout: ${e.message}")
        } catch (e: ConnectTimeoutException) {
            ApiResult.ApiError.NetworkError("No internet: ${e.message}")
        } catch (e: IOException) {
            ApiResult.ApiError.NetworkError(e.message ?: "Network error")
        } catch (e: SerializationException) {
            ApiResult.ApiError.EmptyError()
        } catch (e: UnresolvedAddressException) {
            ApiResult.ApiError.NetworkError(e.message ?: "Network error")

        } catch (e: Exception) {
            val errorMessage: String = e.message ?: ""
            // Case-insensitive match; an exception without a message yields UnknownError with an
            // empty string.
            if (errorMessage.contains("Host", true) || errorMessage.contains(
                    "Connection",
                    true
                )
            ) {
                ApiResult.ApiError.NetworkError(errorMessage)
            } else {
                ApiResult.ApiError.UnknownError(errorMessage)
            }

        }

    }

}
