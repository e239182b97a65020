package info.allerel.player.remote

import info.allerel.player.AppConfig
import info.allerel.player.domain.ErrorReporter
import info.allerel.player.domain.RemoteApi
import info.allerel.player.domain.SessionStore
import info.allerel.player.models.ApiResult
import info.allerel.player.models.PlaylistItem
import info.allerel.player.models.PlaylistItemMapper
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

/**
 * Sends playlist changes over Ktor and turns every outcome, including thrown failures, into an
 * ApiResult value.
 */
class RemoteRepository(
    private val httpClient: HttpClient,

    private val session: SessionStore,

    private val logger: AppLogger,

    private val errorReporter: ErrorReporter,

    private val config: AppConfig
) : RemoteApi {

    override suspend fun addTracksToPlaylist(
        playlistId: String,
        items: List<PlaylistItem>
    ): ApiResult<Unit> {
        return try {
            val url = UrlBuilder.playlistTracksUrl(baseUrl, playlistId)
            // An empty list is still posted; nothing here short-circuits it.
            val body = items.map { PlaylistItemMapper.toDto(it) }

            // Read on every call, so a changed session timeout applies to the next request.
            val timeout = session.getRequestTimeout()

            val resp = httpClient.post {
                method = HttpMethod.Post
                this.url(url)
                header("token", token)
                setBody<Any>(body)
                contentType(ContentType.Application.Json)
                this.timeout { requestTimeoutMillis = timeout }
            }

            // Only 200 passes; any other status, including other 2xx codes, becomes HttpError with
            // that code.
            if (resp.status.value != 200) {
                logger.error("Ошибка ответа от сервера, код ответа: ${resp.status.value}")
                return ApiResult.ApiError.HttpError(resp.status.value)
            }

            val dto1 = resp.body<ResponseDto>()

            if (!dto1.success) {
                // A missing error code maps to -1.
                val err = ApiResult.ApiError.FailureFactory.create(dto1.errorCode ?: -1)
                // The error is returned whether or not it is reported.
                if (err.isReportable) errorReporter.report(err.message)
                return err
            } else {
                // тело ответа читается повторно для преобразования в результат
                val dto2 = resp.body<ResponseDto>()
                return ApiResult.Success(discardSendResponse(dto2))
            }
        } catch (e: HttpRequestTimeoutException) {
            // These clauses come before the IOException clause because the first matching catch
            // wins.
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
            // A null message becomes an empty string, giving UnknownError("").
            val msg = e.message ?: ""
            // The case-insensitive text match sorts host and connection failures as network
            // errors.
            if (msg.contains("Host", ignoreCase = true) ||
                msg.contains("Connection", ignoreCase = true)
            ) {
                ApiResult.ApiError.NetworkError(msg)
            } else {
                ApiResult.ApiError.UnknownError(msg)
            }
        }
    }
}
