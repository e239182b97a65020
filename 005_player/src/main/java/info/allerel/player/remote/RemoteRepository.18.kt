package info.allerel.player.remote

import info.allerel.player.AppConfig
import info.allerel.player.domain.ErrorReporter
import info.allerel.player.domain.RemoteApi
import info.allerel.player.domain.SessionStore
import info.allerel.player.models.ApiResult
import info.allerel.player.models.LikeActionResultDto
import info.allerel.player.models.LikeRequest
import info.allerel.player.models.LikeStatus
import info.allerel.player.models.ResponseDto
import info.allerel.player.models.SendLikeActionDto
import info.allerel.player.utils.AppLogger
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.network.sockets.ConnectTimeoutException
import io.ktor.client.plugins.HttpRequestTimeoutException
import io.ktor.client.plugins.timeout
import io.ktor.client.request.header
import io.ktor.client.request.prepareRequest
import io.ktor.client.request.setBody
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
    override suspend fun getLikeStatus(request: LikeRequest, trackId: Long): ApiResult<LikeStatus> {
        val url = UrlBuilder.build(baseUrl = baseUrl, version = appVersion)
        val dto = SendLikeActionDto(action = request.action, trackId = trackId)
        return try {
            val statement = httpClient.prepareRequest(url) {
                method = HttpMethod.Post
                header("token", token)
                setBody<Any>(dto)
                contentType(ContentType.Application.Json)
                timeout { requestTimeoutMillis = null }
            }

            // execute() without a block reads the whole body into memory before returning, which
            // lets the body be decoded twice below as two different types.
            statement.execute().let { httpResponse ->
                if (httpResponse.status.value == 200) {
                    val response: ResponseDto = httpResponse.body()
                    if (!response.success) {
                        // A failed response with no error code maps to -1.
                        val error = ApiResult.ApiError.FailureFactory.create(response.errorCode ?: -1)
                        if (error.isReportable) { errorReporter.report(error.message) }
                        // This returns from the whole function, not just the let block, so no
                        // Success is built.
                        return error
                    }
                    val result: LikeActionResultDto = httpResponse.body()

                    ApiResult.Success(result.toLikeStatus())
                }
                else {
                    logger.log("Ошибка ответа от сервера, код ответа: ${httpResponse.status.value}")
                    ApiResult.ApiError.HttpError(code = httpResponse.status.value)
                }
            }

        } catch (e: HttpRequestTimeoutException) {
            ApiResult.ApiError.NetworkError("Timeout: ${e.message}")
        } catch (e: ConnectTimeoutException) {
            ApiResult.ApiError.NetworkError("No internet: ${e.message}")
        } catch (e: SerializationException) {
            // A body that cannot be decoded as either DTO ends up here.
            ApiResult.ApiError.EmptyError()
        } catch (e: UnresolvedAddressException) {
            ApiResult.ApiError.NetworkError(e.message ?: "Network error")
        } catch (e: IOException) {
            ApiResult.ApiError.NetworkError(e.message ?: "Network error")
        } catch (e: Exception) {
            // Messages mentioning the host or the connection count as network errors
            val msg = e.message ?: ""
            // Case is ignored, so "host" and "HOST" also count.
            if (msg.contains("Host", true) || msg.contains("Connection", true))
                ApiResult.ApiError.NetworkError(msg)
            else
                ApiResult.ApiError.UnknownError(msg)
        }
    }

}
