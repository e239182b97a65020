package info.allerel.player.remote

import info.allerel.player.AppConfig
import info.allerel.player.domain.ErrorReporter
import info.allerel.player.domain.RemoteApi
import info.allerel.player.domain.SessionStore
import info.allerel.player.models.ApiResult
import info.allerel.player.models.ApiResult.ApiError
import info.allerel.player.models.AppVersionsDto
import info.allerel.player.models.AuthResultDtoDto
import info.allerel.player.models.RequestTokenDto
import info.allerel.player.models.ResponseDto
import info.allerel.player.models.ServersResultDto
import info.allerel.player.models.toPlaybackObject
import info.allerel.player.models.toServer
import info.allerel.player.models.toSettings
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
    private val httpClient: HttpClient,
    private val session: SessionStore,
    private val logger: AppLogger,
    private val errorReporter: ErrorReporter,
    private val config: AppConfig
) : RemoteApi {

    override suspend fun getAppVersion(): ApiResult<AppVersionsDto> {
        val url = UrlBuilder.appVersionsUrl(getBaseUrl())
        // Empty, so the loop below appends no query parameters.
        val params = emptyMap<String, Any?>()
        return try {
            val response = httpClient.prepareGet(url) {
                header("token", getToken())
                url { params.forEach { (key, value) -> parameters.append(key, value.toString()) } }
            }.execute()

            val status = response.status.value

            // Only exactly 200 reads the body; any other status, even another 2xx, becomes
            // HttpError with that code.
            if (status == 200) {
                val body = response.body<ResponseDto>()
                if (body.success) {
                    val dto = response.body<AppVersionsDto>()
                    ApiResult.Success(dto)
                } else {
                    // A failed response with no errorCode is mapped as code -1.
                    val error = ApiError.FailureFactory.create(body.errorCode ?: -1)
                    // Only fatal failures are reported; the error is returned either way.
                    if (error.isFatal()) errorReporter.report(error.message)
                    error
                }

            } else {
                logger.log("Ошибка ответа от сервера, код ответа: $status")
                ApiError.HttpError(status)
            }
        } catch (e: HttpRequestTimeoutException) {
            ApiError.NetworkError("Timeout: ${e.message}")
        } catch (e: ConnectTimeoutException) {
            ApiError.NetworkError("No internet: ${e.message}")
        } catch (e: IOException) {
            ApiError.NetworkError(e.message ?: "Network error")
        } catch (e: l) {
            ApiError.SerializationError()
        } catch (e: UnresolvedAddressException) {
            ApiError.NetworkError(e.message ?: "Network error")
        } catch (e: Exception){
            println(e)
            val errorMessage = e.message ?: ""
            // Unclassified exceptions still become NetworkError when their message mentions "Host"
            // or "Connection" in any case; anything else, including an empty message, is
            // UnknownError.
            if (errorMessage.contains("Host", ignoreCase = true) || errorMessage.contains("Connection", ignoreCase = true)){
                ApiError.NetworkError(errorMessage)
            } else{
                ApiError.UnknownError(errorMessage)
            }
        }
    }

    private fun toServersAndSettings(dto: ServersResultDto) =
        Pair(dto.servers.map { toServer(it) }, toSettings(dto.settings))

    private fun toObjectList(dto: AuthResultDtoDto) =
        dto.objects!!.map { toPlaybackObject(it) }

    private fun toToken(dto: RequestTokenDto): String = dto.token

    private fun toUnit(dto: ResponseDto) = Unit


}
