package info.allerel.player.remote

import info.allerel.player.AppConfig
import info.allerel.player.domain.ErrorReporter
import info.allerel.player.domain.Localization
import info.allerel.player.domain.RemoteApi
import info.allerel.player.domain.SessionStore
import info.allerel.player.models.ApiResult
import info.allerel.player.models.ApiResult.ApiError
import info.allerel.player.models.ListMusicStylesDto
import info.allerel.player.models.MusicStyle
import info.allerel.player.models.ResponseDto
import info.allerel.player.utils.AppLogger
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.network.sockets.ConnectTimeoutException
import io.ktor.client.plugins.HttpRequestTimeoutException
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpMethod
import kotlinx.serialization.l
import java.io.IOException
import java.nio.channels.UnresolvedAddressException

class RemoteRepository(
    private val httpClient: HttpClient,
    private val session: SessionStore,
    private val logger: AppLogger,
    private val errorReporter: ErrorReporter,
    private val config: AppConfig
) : RemoteApi {

    companion object {

        private const val HTTP_OK = 200
        private const val DEFAULT_ERROR_CODE = -1
    }

    override suspend fun getMusicStyles(
        localization: Localization
    ): ApiResult<List<MusicStyle>> {
        val fullUrl = UrlBuilder.musicStylesUrl(baseUrl())

        val params = mapOf<String, String>("lang" to localization.name)

        return try {
            val statement = HttpStatement(
                builder = HttpRequestBuilder().apply {
                    url(fullUrl)
                    // Each entry becomes a query parameter; lang carries the Localization
                    // constant's name.
                    url { params.forEach { parameters.append(it.key, it.value as String) } }
                    header("token", token())
                    method = HttpMethod.Get
                },
                client = httpClient
            )
            val response = statement.execute()

            // Any status other than 200, including other 2xx codes, returns an HttpError before
            // the body is parsed.
            if (response.status.value != HTTP_OK) {
                logger.logError("Ошибка ответа от сервера, код ответа: ${response.status.value}")
                return ApiError.HttpError(response.status.value)
            }

            val dto = response.body<ResponseDto>()
            if (!dto.success) {
                // A missing errorCode falls back to -1.
                val err = ApiError.FailureFactory.fromCode(dto.errorCode ?: DEFAULT_ERROR_CODE)
                // Only loggable failures go to the error reporter; the error is returned either
                // way.
                if (err.isLoggable()) errorReporter.report(err.message())
                return err
            }

            // The same body is parsed a second time, now as the list payload, once the success
            // flag has been checked.
            val data = response.body<ListMusicStylesDto>()
            ApiResult.Success(data = data.toMusicStyles())
        } catch (e: HttpRequestTimeoutException) {
            ApiError.NetworkError("Timeout: ${e.message}")
        } catch (e: ConnectTimeoutException) {
            ApiError.NetworkError("No internet: ${e.message}")
        } catch (e: IOException) {
            ApiError.NetworkError(e.message ?: "Network error")
        } catch (e: l) {
            ApiError.EmptyError()
        } catch (e: UnresolvedAddressException) {
            ApiError.NetworkError(e.message ?: "Network error")
        } catch (e: Exception) {
            println(e)
            val msg = e.message.orEmpty()
            // This matches on message text, case-insensitively. A message containing "host" or
            // "connection" counts as a network error, and anything else becomes UnknownError,
            // possibly with an empty message.
            if (msg.contains(other = "Host", ignoreCase = true)
                || msg.contains(other = "Connection", ignoreCase = true)
            ) ApiError.NetworkError(msg)
            else ApiError.UnknownError(msg)
        }
    }

}
