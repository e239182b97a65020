package info.allerel.player.remote

import info.allerel.player.AppConfig
import info.allerel.player.domain.ErrorReporter
import info.allerel.player.domain.RemoteApi
import info.allerel.player.domain.SessionStore
import info.allerel.player.models.ApiResult
import info.allerel.player.models.ResponseDto
import info.allerel.player.models.Server
import info.allerel.player.models.ServerConfig
import info.allerel.player.models.ServersResultDto
import info.allerel.player.utils.AppLogger

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.network.sockets.ConnectTimeoutException
import io.ktor.client.plugins.HttpRequestTimeoutException
import io.ktor.client.request.get
import io.ktor.client.request.header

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

    // Loads the server list; HTTP, network and parsing failures are mapped to ApiResult errors.
    override suspend fun getServers(): ApiResult<Pair<List<Server>, ServerConfig>> = try {
        val response = httpClient.get("https://player-api.example/api/player/legacy/v1/auth/servers") {
            header("token", getToken())
        }
        // Any status other than exactly 200, including other 2xx codes, is returned as HttpError
        // before the body is parsed.
        if (response.status.value != 200) {
            logger.error("Ошибка ответа от сервера, код ответа: ${response.status.value}")
            return ApiResult.ApiError.HttpError(response.status.value)
        }

        val dto = response.body<ResponseDto>()
        if (!dto.success) {
            // A missing error code is looked up as -1, so a failure without a code still maps to
            // an error.
            val error = ApiResult.ApiError.FailureFactory.fromCode(dto.errorCode ?: -1)
            if (error.shouldReport()) {
                errorReporter.report(error.message)
            }
            error
        } else {
            val resultDto = response.body<ServersResultDto>()
            ApiResult.Success(toServersAndSettings(resultDto))
        }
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
        val message = e.message ?: ""
        // Case-insensitive match on the text, so unclassified exceptions mentioning host or
        // connection still count as network errors rather than unknown ones.
        if (message.contains("Host", true) || message.contains("Connection", true)) {
            ApiResult.ApiError.NetworkError(message)
        } else {
            ApiResult.ApiError.UnknownError(message)
        }
    }

}
