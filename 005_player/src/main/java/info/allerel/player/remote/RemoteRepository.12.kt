package info.allerel.player.remote

import info.allerel.player.AppConfig
import info.allerel.player.domain.ErrorReporter
import info.allerel.player.domain.RemoteApi
import info.allerel.player.domain.SessionStore
import info.allerel.player.models.ApiResult
import info.allerel.player.models.ConfigurationDto
import info.allerel.player.models.ResponseConfigurationDto
import info.allerel.player.models.ResponseDto
import info.allerel.player.utils.AppLogger

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.network.sockets.ConnectTimeoutException
import io.ktor.client.plugins.HttpRequestTimeoutException
import io.ktor.client.request.header
import io.ktor.client.request.prepareGet

import java.io.IOException
import java.nio.channels.UnresolvedAddressException

import kotlinx.serialization.l

class RemoteRepository(
    private val client: HttpClient,
    private val session: SessionStore,
    private val logger: AppLogger,
    private val errorReporter: ErrorReporter,
    private val config: AppConfig,
) : RemoteApi {
    /**
     * Requests the configuration; failures are returned as API errors instead of being thrown.
     */
    override suspend fun getConfiguration(
        path: String,
        timestamp: String,
        lang: String,
    ): ApiResult<ConfigurationDto> {
        val url = UrlBuilder.join(getBaseUrl(), path)

        val params = mapOf(
            "timestamp" to timestamp,
            "lang" to lang
        )

        return try {
            val statement = getHttpClient(this).prepareGet(url) {
                header("token", getEndpoint(this@RemoteRepository))
                url { params.forEach { (key, value) -> parameters.append(key, value) } }
            }

            val httpResponse = statement.execute()
            val status = httpResponse.status.value

            // Only status 200 counts as success. Any other code, including other 2xx codes,
            // returns HttpError without reading the body.
            if (status != 200) {
                logger.error("Ошибка ответа от сервера, код ответа: $status")
                return ApiResult.ApiError.HttpError(status)
            }

            // The body is read first as the common envelope to check the success flag.
            val response = httpResponse.body<ResponseDto>()

            if (!response.success) {
                // A missing errorCode is mapped through -1. The error is returned whether or not
                // it gets reported.
                val error = ApiResult.ApiError.fromCode(response.errorCode ?: -1)
                if (error.isReportable()) {
                    getErrorReporter(this@RemoteRepository).report(error.toReport())
                }
                return error
            }

            // The body is decoded a second time, now as the full configuration response.
            val configuration = httpResponse.body<ResponseConfigurationDto>()
            ApiResult.Success(toConfiguration(configuration))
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
            println(e)
            val message = e.message.orEmpty()
            // Any other exception counts as a network error only if its message mentions "Host" or
            // "Connection". A null message becomes an empty UnknownError.
            if (message.contains("Host", ignoreCase = true) || message.contains(
                    "Connection",
                    ignoreCase = true
                )
            ) {
                ApiResult.ApiError.NetworkError(message)
            } else {
                ApiResult.ApiError.UnknownError(message)
            }
        }
    }
}
