package info.allerel.player.remote

import urls.UrlBuilder
import info.allerel.player.AppConfig
import info.allerel.player.domain.ErrorReporter
import info.allerel.player.domain.Localization
import info.allerel.player.domain.RemoteApi
import info.allerel.player.domain.SessionStore
import info.allerel.player.models.BusinessType
import info.allerel.player.models.ListBusinessTypeDto
import info.allerel.player.models.ResponseDto
import info.allerel.player.models.ApiResult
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

class RemoteRepository(    private val httpClient: HttpClient,
                           private val session: SessionStore,
                           private val logger: AppLogger,
                           private val errorReporter: ErrorReporter,
                           private val config: AppConfig,
                           ) : RemoteApi {


    /**
     * Loads the list of business types for the given localization.
     */
    override suspend fun getBusinessTypes(localization: Localization): ApiResult<List<BusinessType>> {
        val requestUrl = UrlBuilder.businessTypesUrl(getBaseUrl())
        val queryParams = mapOf("lang" to localization.name)
        return try {
            val httpResponse =
                httpClient.get (
                 requestUrl
                ) {
                    header("token", getEndpoint())
                    url {
                        queryParams.forEach { (key, value) -> parameters.append(key, value) }
                    }
                }
            // Only exactly 200 counts as success; any other status, including other 2xx codes,
            // becomes HttpError.
            if (httpResponse.status.value == 200) {
                val responseDto = httpResponse.body<ResponseDto>()
                if (responseDto.success) {
                    // The body is read a second time as a different DTO, so this relies on the
                    // response body staying readable after the first read.
                    val statusListDto = httpResponse.body<ListBusinessTypeDto>()
                    ApiResult.Success(
                        data = statusListDto.toBusinessTypes()
                    )
                } else {
                    // A failed response with no errorCode is mapped as code -1.
                    val error = ApiResult.ApiError.fromCode(code = responseDto.errorCode ?: -1)
                    if (error.isReportable()) {
                        errorReporter.report(error.reportMessage())
                    }
                    error
                }
            } else {
                logger.log("Ошибка ответа от сервера, код ответа: ${httpResponse.status.value}")
                ApiResult.ApiError.HttpError(code = httpResponse.status.value)
            }
        } catch (e: HttpRequestTimeoutException) {
            ApiResult.ApiError.NetworkError(message = "Timeout: ${e.message}")
        } catch (e: ConnectTimeoutException) {
            ApiResult.ApiError.NetworkError(message = "No internet: ${e.message}")
        } catch (e: IOException) {
            ApiResult.ApiError.NetworkError(message = e.message ?: "Network error")
        } catch (e: l) {
            ApiResult.ApiError.EmptyError()
        } catch (e: UnresolvedAddressException) {
            ApiResult.ApiError.NetworkError(message = e.message ?: "Network error")
        } catch (e: Exception) {
            println(e)
            // A null message becomes empty, so it matches neither keyword and ends as
            // UnknownError.
            val errorMessage = e.message ?: ""
            // Host or connection failures count as network errors
            if (errorMessage.contains("Host", ignoreCase = true) ||
                errorMessage.contains("Connection", ignoreCase = true)) {
                ApiResult.ApiError.NetworkError(message = errorMessage)
            } else {
                ApiResult.ApiError.UnknownError(message = errorMessage)
            }
        }
    }

}
