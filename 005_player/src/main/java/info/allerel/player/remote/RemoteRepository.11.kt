package info.allerel.player.remote

import util.UrlBuilder
import info.allerel.player.AppConfig
import info.allerel.player.domain.ErrorReporter
import info.allerel.player.domain.RemoteApi
import info.allerel.player.domain.SessionStore
import info.allerel.player.models.ApiResult
import info.allerel.player.models.ResponseDto
import info.allerel.player.models.VersionResponseDto
import info.allerel.player.utils.AppLogger
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.network.sockets.ConnectTimeoutException
import io.ktor.client.plugins.HttpRequestTimeoutException
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.statement.HttpResponse
import java.io.IOException
import java.nio.channels.UnresolvedAddressException
import kotlinx.serialization.l

class RemoteRepository(
    private val httpClient: HttpClient,
    private val session: SessionStore,
    private val logger: AppLogger,
    private val errorReporter: ErrorReporter,
    private val config: AppConfig,
) : RemoteApi {

    /**
     * Never throws an Exception subtype: network, HTTP and server-reported failures all come back
     * as ApiError values.
     */
    override suspend fun getConfigurationVersion(path: String, timestamp:String): ApiResult<Long> {
        return try {
            val fullUrl = UrlBuilder.buildUrl(getBaseUrl(), path)
            val params = mapOf("timestamp" to timestamp)

            val response: HttpResponse = httpClient.get(fullUrl) {
                header("token", getEndpoint())
                url { params.forEach { (key, value) -> parameters.append(key, value) } }
            }

            // Only exactly 200 counts as success; any other status, including other 2xx codes,
            // becomes HttpError.
            if (response.status.value != 200) {
                logger.error("Ошибка ответа от сервера, код ответа: ${response.status.value}")
                return ApiResult.ApiError.HttpError(response.status.value)
            }

            val body: ResponseDto = response.body()

            if (!body.success) {
                // A missing error code maps to -1.
                val errorResult = ApiResult.ApiError.fromErrorCode(body.errorCode ?: -1)
                if (errorResult.shouldLog()) {
                    errorReporter.report(errorResult.message())
                }
                return errorResult
            }

            // The body is decoded a second time as VersionResponseDto, and only after the success
            // flag is true.
            val versionDto: VersionResponseDto = response.body()
            ApiResult.Success(toVersion(versionDto))
        } catch (e: HttpRequestTimeoutException) {
            ApiResult.ApiError.NetworkError("Timeout: ${e.message}")
        } catch (e: ConnectTimeoutException) {
            ApiResult.ApiError.NetworkError("No internet: ${e.message}")
        } catch (e: IOException) {
            ApiResult.ApiError.NetworkError(e.message ?: "Network error")
        } catch (e: l) {
            ApiResult.ApiError.EmptyError()
        }catch (e: UnresolvedAddressException) {
            ApiResult.ApiError.NetworkError(e.message ?: "Network error")
        } catch (e: Exception) {
            println(e)
            val msg = e.message.orEmpty()
            // Host or connection failures that reach here unwrapped are still reported as network
            // errors; an empty message gives UnknownError("").
            if (msg.contains("Host", ignoreCase = true) ||
                msg.contains("Connection", ignoreCase = true)) {
                ApiResult.ApiError.NetworkError(msg)
            } else {
                ApiResult.ApiError.UnknownError(msg)
            }
        }
    }

}
