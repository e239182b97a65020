package info.allerel.player.remote

import url.UrlBuilder
import info.allerel.player.models.ApiResult
import info.allerel.player.models.AuthResultDtoDto
import info.allerel.player.models.LoginPasswordDto
import info.allerel.player.models.ObjectVisInfo
import info.allerel.player.models.PlaybackObject
import info.allerel.player.models.ResponseDto
import info.allerel.player.domain.RemoteApi
import info.allerel.player.domain.SessionStore
import info.allerel.player.domain.ErrorReporter
import info.allerel.player.AppConfig
import info.allerel.player.utils.AppLogger

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.network.sockets.ConnectTimeoutException
import io.ktor.client.plugins.HttpRequestTimeoutException
import io.ktor.client.plugins.timeout
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

import java.io.IOException
import java.nio.channels.UnresolvedAddressException
import kotlinx.serialization.SerializationException

class RemoteRepository(
    private val http: HttpClient,
    private val session: SessionStore,
    private val logger: AppLogger,
    private val errorReporter: ErrorReporter,
    private val config: AppConfig,
) : RemoteApi {
    private fun getBaseUrl(): String = if (config.isTest) "https://test.api.example/authObject" else "https://api.example/authObject"

    /**
     * With no stored token, the header is still sent, with an empty value.
     */
    private fun getToken() = session.token.orEmpty()

    override suspend fun getPlaybackObjects(
        login: String,
        password: String,
    ): ApiResult<List<PlaybackObject>> {
        return try {
            val url = UrlBuilder.build(getBaseUrl())
            val payload = LoginPasswordDto(login = login, password = password)
            val response = http.post(url) {
                contentType(ContentType.Application.Json)
                setBody(payload)
                header("token", getToken())
                // A null request timeout lifts the overall time limit for this call only, so a
                // slow server is waited for; connect timeouts are not affected by this line.
                timeout { requestTimeoutMillis = null }
            }
            // Any status other than 200, including other 2xx codes, becomes HttpError carrying
            // that code.
            if (response.status.value != HttpStatusCode.OK.value) {
                logger.log("Ошибка ответа от сервера, код ответа: ${response.status.value}")
                ApiResult.Failure.HttpError(response.status.value)
            } else {
                // The body is decoded twice: first only for the success flag and error code, then
                // in full as the result.
                val dto = response.body<ResponseDto>()
                if (dto.success) {
                    val result = response.body<AuthResultDtoDto>()
                    ApiResult.Success(result.toObjectList())
                } else {
                    // A missing error code is passed on as -1.
                    val failure = ApiResult.Failure.FailureFactory.fromCode(dto.errorCode ?: -1)
                    if (failure.shouldLog()) errorReporter.report(failure.logMessage())
                    failure
                }
            }
        } catch (throwable: Exception) {
            // `when` takes the first matching branch, so the timeout cases must stay above the
            // general IOException case. A body that cannot be decoded yields EmptyError.
            when (throwable) {
                is HttpRequestTimeoutException ->
                    ApiResult.Failure.NetworkError("Timeout: ${throwable.message}")

                is ConnectTimeoutException -> ApiResult.Failure.NetworkError("No internet: ${throwable.message}")

                is UnresolvedAddressException ->
                    ApiResult.Failure.NetworkError(throwable.message ?: "Network error")

                is IOException -> ApiResult.Failure.NetworkError(throwable.message ?: "Network error")

                is SerializationException -> ApiResult.Failure.EmptyError()

                else -> {
                    // A null message becomes empty, which matches neither keyword and ends as
                    // UnknownError.
                    val msg = throwable.message ?: ""
                    // Messages about the host or the connection count as network failures
                    if (msg.contains("Host", ignoreCase = true) ||
                        msg.contains("Connection", ignoreCase = true)
                    ) {
                        ApiResult.Failure.NetworkError(msg)
                    } else {
                        ApiResult.Failure.UnknownError(msg)
                    }
                }
            }
        }
    }

    /**
     * Every object gets the same `otd` from the outer result.
     */
    private fun AuthResultDtoDto.toObjectList(): List<PlaybackObject> =
        objectList.map { dto ->
            PlaybackObject(
                objectId = dto.objectId,
                objVisInfoViewer =
                    ObjectVisInfo(
                        operatorCode = dto.objVisInfoViewer.operatorCode,
                        operatorName = dto.objVisInfoViewer.operatorName,
                    ),
                otd = otd,
            )
        }
}
