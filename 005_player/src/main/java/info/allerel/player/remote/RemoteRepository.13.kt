package info.allerel.player.remote

import info.allerel.player.AppConfig
import info.allerel.player.domain.ErrorReporter
import info.allerel.player.domain.Localization
import info.allerel.player.domain.RemoteApi
import info.allerel.player.domain.SessionStore
import info.allerel.player.models.ApiResult
import info.allerel.player.models.CertificateDto
import info.allerel.player.models.ResponseDto
import info.allerel.player.utils.AppLogger
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.network.sockets.ConnectTimeoutException
import io.ktor.client.plugins.HttpRequestTimeoutException
import io.ktor.client.request.header
import io.ktor.client.request.prepareGet
import io.ktor.client.request.url
import java.io.IOException
import java.nio.channels.UnresolvedAddressException
import kotlinx.serialization.SerializationException

internal class RemoteRepository(
    private val httpClient: HttpClient,
    private val session: SessionStore,
    private val logger: AppLogger,
    private val errorReporter: ErrorReporter,
    private val config: AppConfig
) : RemoteApi {

    override suspend fun getCertificateUrl(
        certificateId: String,
        localization: Localization
    ): ApiResult<String> {
        val url = UrlBuilder.build(baseUrl, certificateId)
        val params = mapOf("lang" to localization.value)

        try {
            val response = httpClient.prepareGet {
                url(url)
                header("token", endpoint)
                url {
                    // Clearing drops any query string UrlBuilder put in the URL, so the request
                    // carries only the "lang" parameter.
                    parameters.clear()
                    params.forEach { (name, value) ->
                        parameters.append(name, value)
                    }
                }
            }.execute()
            // Only exactly 200 counts as success; any other status, other 2xx included, becomes
            // HttpError with that code.
            if (response.status.value == 200) {
                // The body is read first as the common response envelope, then as the certificate payload
                val successResponse = response.body<ResponseDto>()
                if (successResponse.success) {
                    val content = response.body<CertificateDto>()
                    return ApiResult.Success(data = content.toCertificateUrl())
                }
                // A failed envelope with no error code is mapped as code -1.
                val apiError = ApiResult.Failure.create(code = successResponse.errorCode ?: -1)
                if (apiError.shouldReport) {
                    errorReporter.report(message = apiError.message())
                }
                return apiError
            } else {
                logger.error("Ошибка ответа от сервера, код ответа: ${response.status.value}")
                return ApiResult.Failure.HttpError(response.status.value)
            }
        } catch (e: HttpRequestTimeoutException) {
            return ApiResult.Failure.NetworkError("Timeout: ${e.message}")
        } catch (e: ConnectTimeoutException) {
            return ApiResult.Failure.NetworkError("No internet: ${e.message}")
        } catch (e: IOException) {
            return ApiResult.Failure.NetworkError(e.message ?: "Network error")
        } catch (e: SerializationException) {
            return ApiResult.Failure.EmptyError()
        } catch (e: UnresolvedAddressException) {
            return ApiResult.Failure.NetworkError(e.message ?: "Network error")
        } catch (e: Exception) {
            println(e)
            // Other exceptions count as network failures only when the message mentions "Host" or
            // "Connection", in any case; a null message gives UnknownError.
            return if (e.message?.contains("Host", ignoreCase = true) == true ||
                e.message?.contains("Connection", ignoreCase = true) == true) {
                ApiResult.Failure.NetworkError(e.message ?: "")
            } else {
                ApiResult.Failure.UnknownError(e.message ?: "")
            }
        }
    }

}
