/*
 * Implements RemoteApi over a shared Ktor HttpClient, so that remote calls return an ApiResult
 * instead of throwing. Nearly every method takes the same path. It builds a URL from AppConfig
 * and, for versioned routes, from the API version held in SessionStore. It attaches a token header
 * and sends the request, and any status other than 200 becomes HttpError. Otherwise the body is
 * decoded once as the ResponseDto envelope to read its success flag and error code, then decoded
 * again as the endpoint's own DTO and mapped by a companion helper. Server-reported failures
 * become ApiError.fromCode and go to ErrorReporter when shouldReport() allows. Thrown failures are
 * sorted by exception type into NetworkError, EmptyError or UnknownError, and a check on the
 * message text decides between NetworkError and UnknownError for the rest.
 */
package info.allerel.player.remote

import info.allerel.player.ApiConfig
import info.allerel.player.AppConfig
import info.allerel.player.domain.ErrorReporter
import info.allerel.player.domain.Localization
import info.allerel.player.domain.RemoteApi
import info.allerel.player.domain.SessionStore
import info.allerel.player.models.ApiResult
import info.allerel.player.models.ApiResult.ApiError
import info.allerel.player.models.AppVersionsDto
import info.allerel.player.models.AuthResultDto
import info.allerel.player.models.BusinessType
import info.allerel.player.models.BusinessTypeMapper
import info.allerel.player.models.CertificateDto
import info.allerel.player.models.ConfigurationDto
import info.allerel.player.models.ConfirmationCodeDto
import info.allerel.player.models.LikeActionResultDto
import info.allerel.player.models.LikeRequest
import info.allerel.player.models.LikeStatus
import info.allerel.player.models.LikeStatusMapper
import info.allerel.player.models.ListBusinessTypeDto
import info.allerel.player.models.ListMusicStylesDto
import info.allerel.player.models.LoginPasswordCodeDto
import info.allerel.player.models.LoginPasswordDto
import info.allerel.player.models.MusicStyle
import info.allerel.player.models.MusicStyleMapper
import info.allerel.player.models.ObjectVisInfo
import info.allerel.player.models.PlaybackItem
import info.allerel.player.models.PlaybackObject
import info.allerel.player.models.PlaybackObjectMapper
import info.allerel.player.models.PlaylistInfo
import info.allerel.player.models.PlaylistItem
import info.allerel.player.models.PlaylistItemMapper
import info.allerel.player.models.PlaylistMapper
import info.allerel.player.models.PlaylistType
import info.allerel.player.models.RequestTokenDto
import info.allerel.player.models.ResponseConfigurationDto
import info.allerel.player.models.ResponseDto
import info.allerel.player.models.ResponseListTracksInfoDto
import info.allerel.player.models.ResponsePlaylistsInfoDto
import info.allerel.player.models.SendBusinessTypeDto
import info.allerel.player.models.SendLikeActionDto
import info.allerel.player.models.SendMusicStylesDto
import info.allerel.player.models.SendPhoneNumberDto
import info.allerel.player.models.SendSignUpDto
import info.allerel.player.models.Server
import info.allerel.player.models.ServerConfig
import info.allerel.player.models.ServersResultDto
import info.allerel.player.models.SignUpResultDto
import info.allerel.player.models.TrackMapper
import info.allerel.player.models.VersionResponseDto
import info.allerel.player.models.toPlaybackObject
import info.allerel.player.models.toServer
import info.allerel.player.models.toSettings
import info.allerel.player.utils.AppLogger

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.network.sockets.ConnectTimeoutException
import io.ktor.client.plugins.HttpRequestTimeoutException
import io.ktor.client.plugins.timeout
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.prepareGet
import io.ktor.client.request.preparePost
import io.ktor.client.request.prepareRequest
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpStatement
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

import java.io.IOException
import java.nio.channels.UnresolvedAddressException

import kotlinx.serialization.SerializationException

/**
 * Holds no mutable state of its own: the base address, token, version and timeout are read from
 * config and sessionStore each time a request is built, so values stored later are used by the
 * next call. errorReporter is called only from the branches where the server answered 200 with
 * success set to false. Non-200 statuses go to the logger instead.
 */
class RemoteRepository(
    private val httpClient: HttpClient,
    private val sessionStore: SessionStore,
    private val logger: AppLogger,
    private val errorReporter: ErrorReporter,
    private val config: AppConfig,
) : RemoteApi {

    // Loads the server list; HTTP, network and parsing failures are mapped to ApiResult errors.
    override suspend fun getServers(): ApiResult<Pair<List<Server>, ServerConfig>> = try {
        // The server list is fetched from a fixed address rather than one built by getBaseUrl(),
        // so verticalId and the postfix settings do not affect this call.
        val response = httpClient.get("https://player-api.example/api/player/legacy/v1/auth/servers") {
            // getToken() gives an empty string when no token is stored, so this request still goes
            // out before any login has happened.
            header("token", getToken())
        }
        // Only exactly 200 passes. A 204 or 201, for example, is returned as HttpError(204) or
        // HttpError(201), and the body is never read.
        if (response.status.value != HTTP_OK) {
            logger.error("Ошибка ответа от сервера, код ответа: ${response.status.value}")
            return ApiResult.ApiError.HttpError(response.status.value)
        }

        // The envelope is decoded first only to read success and errorCode, and ServersResultDto
        // is decoded from the same response afterwards. A body that does not fit ResponseDto
        // throws SerializationException, which ends in EmptyError below.
        val dto = response.body<ResponseDto>()
        if (!dto.success) {
            // A null errorCode is replaced by DEFAULT_ERROR_CODE, so fromCode always receives an
            // Int; a failed response without a code maps as fromCode(-1).
            val error = ApiResult.ApiError.fromCode(dto.errorCode ?: DEFAULT_ERROR_CODE)
            if (error.shouldReport()) {
                errorReporter.report(error.message)
            }
            error
        } else {
            val resultDto = response.body<ServersResultDto>()
            // Reached only when the envelope reports success; the pair holds the mapped server
            // list and the mapped settings from the same DTO.
            ApiResult.Success(toServersAndSettings(resultDto))
        }
    } catch (e: HttpRequestTimeoutException) {
        // Catch clauses are tried in order, so these timeout cases, placed above the general
        // IOException clause, decide the message prefix: "Timeout:" for a request timeout and "No
        // internet:" for a connect timeout.
        ApiResult.ApiError.NetworkError("Timeout: ${e.message}")
    } catch (e: ConnectTimeoutException) {
        ApiResult.ApiError.NetworkError("No internet: ${e.message}")
    } catch (e: IOException) {
        // e.message may be null; the fixed fallback text keeps the NetworkError message non-empty
        // in that case.
        ApiResult.ApiError.NetworkError(e.message ?: "Network error")
    } catch (e: SerializationException) {
        // A decode failure of either the envelope or the typed DTO gives EmptyError, which carries
        // no message from the exception.
        ApiResult.ApiError.EmptyError()
    } catch (e: UnresolvedAddressException) {
        // UnresolvedAddressException from java.nio is an IllegalArgumentException, not an
        // IOException, so it needs its own clause to be reported as a network error instead of
        // falling to the generic case.
        ApiResult.ApiError.NetworkError(e.message ?: "Network error")
    } catch (e: Exception) {
        // Prints the exception to standard output in addition to classifying it; nothing here goes
        // to the logger or the error reporter.
        println(e)
        val message = e.message ?: ""
        // Case-insensitive text check. For example, "Unable to resolve host" contains "host" and
        // becomes NetworkError, and so does "Connection reset". "boom", or a null message turned
        // into "", becomes UnknownError with that text.
        if (message.contains("Host", true) || message.contains("Connection", true)) {
            ApiResult.ApiError.NetworkError(message)
        } else {
            ApiResult.ApiError.UnknownError(message)
        }
    }

    /**
     * config.isTest picks one of two fixed authObject addresses for getPlaybackObjects; neither
     * depends on getBaseUrl() or verticalId.
     */
    private fun getAuthObjectUrl(): String = if (config.isTest) "https://test.api.example/authObject" else "https://api.example/authObject"

    override suspend fun getPlaybackObjects(
        login: String,
        password: String,
    ): ApiResult<List<PlaybackObject>> {
        return try {
            // The URL is built inside the try, so an exception from UrlBuilder is also turned into
            // an ApiResult error by the catch clause below.
            val url = UrlBuilder.build(getAuthObjectUrl())
            val payload = LoginPasswordDto(login = login, password = password)
            val response = httpClient.post(url) {
                contentType(ContentType.Application.Json)
                setBody(payload)
                header("token", getToken())
                // A null request timeout leaves the client's default request time limit in place.
                timeout { requestTimeoutMillis = null }
            }
            // HttpStatusCode.OK.value is 200, the same value HTTP_OK holds, so this check matches
            // the other methods.
            if (response.status.value != HttpStatusCode.OK.value) {
                logger.log("Ошибка ответа от сервера, код ответа: ${response.status.value}")
                ApiResult.ApiError.HttpError(response.status.value)
            } else {
                val dto = response.body<ResponseDto>()
                if (dto.success) {
                    // Reached only after the envelope reports success. If the body then fails to
                    // decode as AuthResultDto, SerializationException yields EmptyError.
                    val result = response.body<AuthResultDto>()
                    ApiResult.Success(result.toObjectList())
                } else {
                    val failure = ApiResult.ApiError.fromCode(dto.errorCode ?: DEFAULT_ERROR_CODE)
                    if (failure.shouldReport()) errorReporter.report(failure.message)
                    failure
                }
            }
        } catch (throwable: Exception) {
            // Every exception reaches one clause and is sorted by this when, whose branches are
            // checked top-down: the two timeout types and UnresolvedAddressException are matched
            // before the general IOException branch.
            when (throwable) {
                is HttpRequestTimeoutException ->
                    ApiResult.ApiError.NetworkError("Timeout: ${throwable.message}")

                is ConnectTimeoutException -> ApiResult.ApiError.NetworkError("No internet: ${throwable.message}")

                is UnresolvedAddressException ->
                    ApiResult.ApiError.NetworkError(throwable.message ?: "Network error")

                is IOException -> ApiResult.ApiError.NetworkError(throwable.message ?: "Network error")

                is SerializationException -> ApiResult.ApiError.EmptyError()

                else -> {
                    // A null message becomes an empty string, which contains neither word and so
                    // yields UnknownError with an empty message.
                    val msg = throwable.message ?: ""
                    // Messages about the host or the connection count as network failures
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
    }

    /**
     * Builds one PlaybackObject per entry of objectList, copying objectId and the viewer's
     * operator code and name into a new ObjectVisInfo. Because the lambda parameter is named dto,
     * the bare otd resolves to the receiver AuthResultDto, so every object gets the same otd from
     * the response root. An empty objectList gives an empty list.
     */
    private fun AuthResultDto.toObjectList(): List<PlaybackObject> =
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

    /**
     * Exchanges the phone, the confirmation code and the session id (sent in the email, password and
     * code fields) for a token. Failures come back as ApiResult errors instead of being thrown.
     */
    override suspend fun confirmCode(
        phone: String,
        code: String,
        sessionId: String
    ): ApiResult<String> {
        // The endpoint is built before the try, so an exception thrown while building it reaches
        // the caller directly instead of becoming an ApiResult error.
        val endpoint = UrlBuilder.loginWithCode(getBaseUrl())
        val body = LoginPasswordCodeDto(
            email = phone,
            password = code,
            code = sessionId
        )
        // Applied only after the success check; it keeps just the token string of the decoded
        // RequestTokenDto.
        val transform = { dto: RequestTokenDto -> dto.token }
        // The map is empty, so the url block in the request appends nothing; entries added here
        // would become query parameters.
        val queryParameters = emptyMap<String, String>()
        return try {
            // post with no URL argument relies on url(endpoint) inside the builder to set the
            // target.
            val response = httpClient.post {
                method = HttpMethod.Post
                url(endpoint)
                header("token", getToken())
                setBody<Any>(body)
                contentType(ContentType.Application.Json)
                url { queryParameters.forEach { (key, value) -> parameters.append(key, value) } }
                timeout { requestTimeoutMillis = null }
            }
            if (response.status.value != HTTP_OK) {
                logger.error("Ошибка ответа от сервера, код ответа: " + response.status.value)
                return ApiResult.ApiError.HttpError(response.status.value)
            }
            val result = response.body<ResponseDto>()
            if (!result.success) {
                // A missing error code from the server is mapped as -1
                val error = ApiResult.ApiError.fromCode(result.errorCode ?: DEFAULT_ERROR_CODE)
                if (error.shouldReport()) {
                    errorReporter.report(error.message)
                }
                return error
            }
            // The body is decoded a second time, now as RequestTokenDto, and the token it holds
            // becomes the success value.
            ApiResult.Success(transform(response.body<RequestTokenDto>()))
        } catch (e: HttpRequestTimeoutException) {
            ApiResult.ApiError.NetworkError("Timeout: " + e.message)
        } catch (e: ConnectTimeoutException) {
            ApiResult.ApiError.NetworkError("No internet: " + e.message)
        } catch (e: IOException) {
            ApiResult.ApiError.NetworkError(e.message ?: "Network error")
        } catch (e: SerializationException) {
            ApiResult.ApiError.EmptyError()
        } catch (e: UnresolvedAddressException) {
            ApiResult.ApiError.NetworkError(e.message ?: "Network error")
        } catch (e: Exception) {
            val message = e.message ?: ""
            // The same classification as elsewhere, written with negated conditions: a message
            // that contains neither "Host" nor "Connection" in any case is UnknownError, and
            // everything else is NetworkError.
            if (!message.contains("Host", ignoreCase = true) &&
                !message.contains("Connection", ignoreCase = true)
            ) {
                ApiResult.ApiError.UnknownError(message)
            } else {
                ApiResult.ApiError.NetworkError(message)
            }
        }
    }

    /**
     * Shared request path for JSON calls to a path under getBaseUrl(): token header, body, query
     * parameters and timeout are set in one place. On success, transform receives a freshly
     * decoded ResponseDto envelope, so this helper fits calls whose result comes from the envelope
     * or is Unit, such as removeLikedTracks. The function is inline with a reified T, and
     * transform is inlined at each call site.
     */
    private suspend inline fun <reified T> makeRequest(
        method: HttpMethod,
        path: String,
        body: Any,
        queryParams: Map<String, String> = emptyMap(),
        timeoutMillis: Long? = null,
        transform: (ResponseDto) -> T
    ): ApiResult<T> {
        // For removeLikedTracks, path is "likes/remove", joined onto the base URL from
        // getBaseUrl().
        val fullUrl = UrlBuilder.join(getBaseUrl(), path)
        return try {
            // prepareRequest only builds an HttpStatement; execute() performs the call and returns
            // the response checked below.
            val response = httpClient.prepareRequest {
                this.method = method
                url(fullUrl)
                header("token", getToken())
                setBody(body)
                contentType(ContentType.Application.Json)
                url {
                    // Each entry is appended to whatever query url(fullUrl) already parsed from
                    // the address.
                    queryParams.forEach { (k, v) -> parameters.append(k, v) }
                }
                // timeoutMillis defaults to null, so a caller that passes nothing assigns null
                // here.
                timeout { requestTimeoutMillis = timeoutMillis }
            }.execute()
            if (response.status.value != HTTP_OK) {
                logger.error("Ошибка ответа от сервера, код ответа: ${response.status.value}")
                return ApiResult.ApiError.HttpError(response.status.value)
            }

            val responseDto = response.body<ResponseDto>()

            if (!responseDto.success) {
                // Equivalent to errorCode ?: DEFAULT_ERROR_CODE: a missing code is mapped through
                // fromCode(-1).
                val apiError = if (responseDto.errorCode != null) {
                    ApiResult.ApiError.fromCode(responseDto.errorCode)
                } else {
                    ApiResult.ApiError.fromCode(DEFAULT_ERROR_CODE)
                }
                if (apiError.shouldReport()) {
                    errorReporter.report(apiError.message)
                }
                return apiError
            }

            // transform gets a second decode of the envelope, not the instance whose success flag
            // was checked above.
            ApiResult.Success(transform(response.body<ResponseDto>()))

        } catch (e: HttpRequestTimeoutException) {
            ApiResult.ApiError.NetworkError("Timeout: ${e.message}")
        } catch (e: ConnectTimeoutException) {
            ApiResult.ApiError.NetworkError("No internet: ${e.message}")
        } catch (e: IOException) {
            ApiResult.ApiError.NetworkError(e.message ?: "Network error")
        } catch (e: SerializationException) {
            ApiResult.ApiError.EmptyError()
        } catch (e: UnresolvedAddressException) {
            ApiResult.ApiError.NetworkError(e.message ?: "Network error")
        } catch (e: Exception) {
            val message = e.message ?: ""
            // Host and connection failures are reported as network errors
            if (message.contains("Host", ignoreCase = true) || message.contains("Connection", ignoreCase = true)) {
                ApiResult.ApiError.NetworkError(message)
            } else {
                ApiResult.ApiError.UnknownError(message)
            }
        }
    }

    /**
     * Sends the ids wrapped in SendMusicStylesDto to the likes/remove path through makeRequest;
     * the empty transform makes a successful call carry Unit.
     */
    override suspend fun removeLikedTracks(ids: List<Long>): ApiResult<Unit> = makeRequest(
        HttpMethod.Post,
        getRemoveLikesPath(),
        body = SendMusicStylesDto(ids)
    ) { }

    // The path, under the base URL, where liked tracks are removed.
    private fun getRemoveLikesPath(): String = "likes/remove"

    /**
     * Posts the playlist id, wrapped in SendBusinessTypeDto, to the base URL joined with the
     * stored API version. The request code is written out inline with the same steps makeRequest
     * uses, and success carries Unit.
     */
    override suspend fun deletePlaylist(playlistId: Long): ApiResult<Unit> {
        val url = UrlBuilder.join(getBaseUrl(), apiVersion)

        val sendBusinessTypeDto = SendBusinessTypeDto(playlistId)
        // transform ignores its argument, but it still runs only after a second decode of the
        // body, so a body that stops decoding there returns EmptyError.
        val transform: (ResponseDto) -> Unit = { }
        val queryParams = emptyMap<String, String>()

        return try {
            val response = httpClient.post {
                method = HttpMethod.Post
                url(url)
                header("token", getToken())
                // The JSON body is the SendBusinessTypeDto built above; the query map is empty, so
                // no parameters are added.
                setBody<Any>(sendBusinessTypeDto)
                contentType(ContentType.Application.Json)
                url { queryParams.forEach { (key, value) -> parameters.append(key, value) } }
                timeout { requestTimeoutMillis = null }
            }
            // The early return skips the body entirely for any status other than 200, logging the
            // code before returning HttpError.
            if (response.status.value != HTTP_OK) {
                logger.error("Ошибка ответа от сервера, код ответа: " + response.status.value)
                return ApiResult.ApiError.HttpError(response.status.value)
            }
            val responseDto = response.body<ResponseDto>()
            if (!responseDto.success) {
                val error = ApiResult.ApiError.fromCode(responseDto.errorCode ?: DEFAULT_ERROR_CODE)
                if (error.shouldReport()) {
                    errorReporter.report(error.message)
                }
                return error
            }
            // The envelope is decoded again only to feed transform, which returns Unit.
            ApiResult.Success(transform(response.body<ResponseDto>()))
        } catch (e: HttpRequestTimeoutException) {
            ApiResult.ApiError.NetworkError("Timeout: " + e.message)
        } catch (e: ConnectTimeoutException) {
            ApiResult.ApiError.NetworkError("No internet: " + e.message)
        } catch (e: IOException) {
            ApiResult.ApiError.NetworkError(e.message ?: "Network error")
        } catch (e: SerializationException) {
            ApiResult.ApiError.EmptyError()
        } catch (e: UnresolvedAddressException) {
            ApiResult.ApiError.NetworkError(e.message ?: "Network error")
        } catch (e: Exception) {
            val message = e.message ?: ""
            // Host and connection failures are reported as missing connectivity
            if (!message.contains("Host", ignoreCase = true) &&
                !message.contains("Connection", ignoreCase = true)
            ) {
                ApiResult.ApiError.UnknownError(message)
            } else {
                ApiResult.ApiError.NetworkError(message)
            }
        }
    }

    override suspend fun logout(): ApiResult<Unit> {
        // The URL is built here, before executeRequest's try, so an exception from UrlBuilder or
        // getBaseUrl() reaches the caller. The request itself sends Unit as the body, and the
        // transform discards the envelope, so success carries Unit.
        val url = UrlBuilder.build(getBaseUrl(), apiVersion)
        return executeRequest(
            url,
            HttpMethod.Post,
            Unit,
            { }
        )
    }

    private fun getUrl(): String {
        if (config.verticalId.isEmpty()) {
            return config.defaultUrl
        }
        return "https://${config.verticalId}${config.serverPostfix}"
    }

    /**
     * basePostfix is appended to whichever address getUrl() chose, so both branches end with the
     * same suffix.
     */
    private fun getBaseUrl(): String {
        return getUrl() + config.basePostfix
    }

    /**
     * A getter, not a stored value: the session store is read on every access, and a missing
     * version becomes an empty string.
     */
    private val apiVersion: String
        get() {
            return sessionStore.getVersion() ?: ""
        }

    /**
     * Read on every request, so a token saved after login is sent by the next call; a missing
     * token becomes an empty string in the header.
     */
    private fun getToken(): String {
        return sessionStore.getToken() ?: ""
    }

    /**
     * Takes a full URL, unlike makeRequest, which takes a path under the base URL, and sends
     * through httpClient.post. transform is noinline, so it is passed as a function object rather
     * than inlined. Success wraps transform's result of a second envelope decode.
     */
    private suspend inline fun <reified T : Any> executeRequest(
        url: String,
        method: HttpMethod,
        body: Any,
        noinline transform: (ResponseDto) -> T,
        params: Map<String, String> = emptyMap(),
        timeoutMillis: Long? = null
    ): ApiResult<T> {
        return try {
            val response = httpClient.post {
                this.method = method
                url(url)
                header("token", getToken())
                // The body is serialized as JSON per the content type set on the next line; logout
                // passes Unit here.
                setBody(body)
                contentType(ContentType.Application.Json)
                url {
                    // The params entries become query parameters; logout passes none, so the
                    // default empty map adds nothing.
                    params.forEach { (key, value) ->
                        parameters.append(key, value)
                    }
                }

                timeout {
                    // null unless the caller passes a value; logout does not.
                    requestTimeoutMillis = timeoutMillis
                }
            }

            // Success is tested first here, the inverse of the early-return style used elsewhere;
            // the outcomes per status and success flag are the same.
            if (response.status.value == HTTP_OK) {
                val resultDto = response.body<ResponseDto>()
                if (resultDto.success) {
                    // The transform receives a freshly read body
                    ApiResult.Success(transform(response.body<ResponseDto>()))
                } else {
                    // A missing errorCode maps through fromCode(-1), like every other method.
                    val error = ApiResult.ApiError.fromCode(resultDto.errorCode ?: DEFAULT_ERROR_CODE)
                    if (error.shouldReport()) {
                        errorReporter.report(error.message)
                    }
                    error
                }
            } else {
                // The status is logged before it is returned as HttpError.
                logger.error("Ошибка ответа от сервера, код ответа: ${response.status.value}")
                ApiResult.ApiError.HttpError(response.status.value)
            }

        } catch (ex: HttpRequestTimeoutException) {
            ApiResult.ApiError.NetworkError("Timeout: ${ex.message}")
        } catch (ex: ConnectTimeoutException) {
            ApiResult.ApiError.NetworkError("No internet: ${ex.message}")
        } catch (ex: IOException) {
            ApiResult.ApiError.NetworkError(ex.message ?: "Network error")
        } catch (ex: SerializationException) {
            ApiResult.ApiError.EmptyError()
        } catch (ex: UnresolvedAddressException) {
            ApiResult.ApiError.NetworkError(ex.message ?: "Network error")
        } catch (ex: Exception) {
            // A null message becomes an empty string, which matches neither word and so yields
            // UnknownError.
            val message = ex.message ?: ""
            if (message.contains("Host", ignoreCase = true) ||
                message.contains("Connection", ignoreCase = true)
            ) {
                ApiResult.ApiError.NetworkError(message)
            } else {
                ApiResult.ApiError.UnknownError(message)
            }
        }
    }

    /**
     * Read from config on each access. It is the base for the gateway routes: confirmation code,
     * certificate, like status, playlist update and adding tracks.
     */
    private val rpcGatewayBaseUrl: String
        get() = config.rpcGatewayBaseUrl
    /**
     * Holds config.rpcGatewayEndpoint. Several methods send this value in the token header, where
     * others send getToken().
     */
    private val endpoint: String
        get() = config.rpcGatewayEndpoint

    /**
     * Posts the phone number to the gateway with a lang query parameter and returns the
     * confirmation code string on success.
     */
    override suspend fun sendConfirmationCode(
        phone: String,
        localization: Localization
    ): ApiResult<String> {
        return try {
            // Built inside the try, so a UrlBuilder failure is also mapped to an ApiResult error.
            val requestUrl: String = UrlBuilder.build(rpcGatewayBaseUrl)
            // Takes localization.name for lang, while getCertificateUrl and getPlaylistsByType use
            // localization.value.
            val queryParams = mapOf("lang" to localization.name)
            val response: HttpResponse =
                httpClient.post(requestUrl) {
                    // no per-request timeout: the client's defaults apply
                    timeout {
                        requestTimeoutMillis = null
                    }
                    // The token header carries the gateway endpoint value instead of getToken(),
                    // so this call does not read the stored session token.
                    header("token", endpoint)
                    contentType(ContentType.Application.Json)
                    // The phone number is wrapped in SendPhoneNumberDto and sent as the JSON body.
                    setBody<Any>(SendPhoneNumberDto(phone))
                    url {
                        queryParams.forEach { (key, value) -> parameters.append(key, value) }
                    }
                }

            if (response.status.value == HTTP_OK) {
                val dto =    response.body<ResponseDto>()

                // Обработка успешного ответа
                    if (dto.success) {

                        // Decoded only after the envelope reports success; toConfirmationCode
                        // keeps just the code field.
                        val code = response.body<ConfirmationCodeDto>()
                    ApiResult.Success(toConfirmationCode(code))
                } else {
                        val responseError = ApiResult.ApiError.fromCode(dto.errorCode ?: DEFAULT_ERROR_CODE)
                        if (responseError.shouldReport()) {
                            errorReporter.report(responseError.message)
                        }
                        // An explicit return here, while the non-200 branch yields its error as
                        // the value of the if expression; both end up as the function's result.
                        return responseError
                }

            } else {

                // Logged through logger.log, then returned with the raw status code.
                logger.log("Ошибка ответа от сервера, код ответа: ${response.status.value}")
                ApiResult.ApiError.HttpError(response.status.value)
            }
        } catch (e: HttpRequestTimeoutException) {
            ApiResult.ApiError.NetworkError("Timeout: ${e.message}")
        } catch (e: ConnectTimeoutException) {
            ApiResult.ApiError.NetworkError("No internet: ${e.message}")
        } catch (e: IOException) {
            ApiResult.ApiError.NetworkError(e.message ?: "Network error")
        } catch (e: SerializationException) {
            ApiResult.ApiError.EmptyError()
        } catch (e: UnresolvedAddressException) {
            ApiResult.ApiError.NetworkError(e.message ?: "Network error")

        } catch (e: Exception) {
            // A null message becomes "", so neither check matches and the result is
            // UnknownError("").
            val errorMessage: String = e.message ?: ""
            if (errorMessage.contains("Host", true) || errorMessage.contains(
                    "Connection",
                    true
                )
            ) {
                ApiResult.ApiError.NetworkError(errorMessage)
            } else {
                ApiResult.ApiError.UnknownError(errorMessage)
            }

        }

    }

    /**
     * Отправляет запрос на регистрацию.
     * Используется POST с телом SendSignUpDto в JSON и параметром lang в строке запроса,
     * в заголовке token передаётся значение endpoint.
     */
    override suspend fun signUp(
        businessTypeId: String,
        musicStyleId: String,
        localization: Localization
    ): ApiResult<Pair<PlaybackObject, String>> {

        // URL, query and body are prepared before the try, so only failures while building and
        // executing the request are mapped to ApiResult errors.
        val urlPath = UrlBuilder.build(getBaseUrl())
        val urlQuery = mapOf("lang" to localization.name)
        // The business type id and music style id, as the caller passed them, become the JSON
        // body.
        val body = SendSignUpDto(businessTypeId, musicStyleId)

        try {
            // preparePost only builds the statement; nothing is sent until execute() below.
            val statement = httpClient.preparePost {
                method = HttpMethod.Post
                url(urlPath)
                header("token", endpoint)
                setBody<Any>(body)
                contentType(ContentType.Application.Json)
                url { urlQuery.forEach { (key, value) -> parameters.append(key, value) } }
                // null leaves the client's default request time limit in place.
                timeout { requestTimeoutMillis = null }
            }

            // The value of this let block, success or error, is what the function returns. Because
            // try is used as a statement here, each catch clause below has its own return.
            return statement.execute().let { response ->
                if (response.status.value == HTTP_OK) {
                    val decoded = response.body<ResponseDto>()
                    if (decoded.success) {
                        // Decoded only after the envelope reports success; toSignUpResult pairs
                        // the mapped playback object with the token from the same DTO.
                        val bodyDto = response.body<SignUpResultDto>()
                        // преобразуем тело ответа к модели Domain
                        ApiResult.Success(toSignUpResult(bodyDto))
                    } else {
                        // A missing code falls back to DEFAULT_ERROR_CODE, so a failed response
                        // without errorCode maps as fromCode(-1).
                        val errorCode = decoded.errorCode ?: DEFAULT_ERROR_CODE
                        // преобразуем код ошибки от сервера к модели Api Errors
                        val businessError = ApiResult.ApiError.fromCode(errorCode)
                        // The error is reported only when shouldReport() allows, and is returned
                        // in either case.
                        if (businessError.shouldReport()) errorReporter.report(businessError.message)
                        businessError
                    }
                } else {
                    logger.log("Ошибка ответа от сервера, код ответа: ${response.status.value}")
                    ApiResult.ApiError.HttpError(response.status.value)
                }
            }
        } catch (e: HttpRequestTimeoutException) {
            return ApiResult.ApiError.NetworkError("Timeout: " + e.message)
        } catch (e: ConnectTimeoutException) {
            return ApiResult.ApiError.NetworkError("No internet: " + e.message)
        } catch (e: IOException) {
            return ApiResult.ApiError.NetworkError(e.message ?: "Network error")
        } catch ( e: SerializationException) {
            // ошибка разбора ответа сервера
            return ApiResult.ApiError.EmptyError()
        } catch ( e: UnresolvedAddressException) {
            return ApiResult.ApiError.NetworkError(e.message ?: "Network error")
        } catch (e: Exception) {
            val message = e.message ?: ""
            // "Unknown host", for example, contains "host" and yields NetworkError; any other
            // message yields UnknownError.
            if (message.contains("Host", ignoreCase = true) || message.contains("Connection", ignoreCase = true)) {
                return ApiResult.ApiError.NetworkError(message)
            } else {
                return ApiResult.ApiError.UnknownError(message)
            }
        }
    }

    /**
     * Loads the list of business types for the given localization.
     */
    override suspend fun getBusinessTypes(localization: Localization): ApiResult<List<BusinessType>> {
        // A GET with lang as the only query parameter. No timeout block is set here, so only the
        // client's own timeout settings apply.
        val requestUrl = UrlBuilder.businessTypesUrl(getBaseUrl())
        val queryParams = mapOf("lang" to localization.name)
        return try {
            val httpResponse =
                httpClient.get (
                 requestUrl
                ) {
                    // Sends the gateway endpoint value as the token header rather than the session
                    // token.
                    header("token", endpoint)
                    url {
                        queryParams.forEach { (key, value) -> parameters.append(key, value) }
                    }
                }
            if (httpResponse.status.value == HTTP_OK) {
                val responseDto = httpResponse.body<ResponseDto>()
                if (responseDto.success) {
                    // Decoded only after success. Each entry is mapped by BusinessTypeMapper, so
                    // an empty types list gives Success with an empty list.
                    val statusListDto = httpResponse.body<ListBusinessTypeDto>()
                    ApiResult.Success(
                        data = toBusinessTypes(statusListDto)
                    )
                } else {
                    val error = ApiResult.ApiError.fromCode(code = responseDto.errorCode ?: DEFAULT_ERROR_CODE)
                    if (error.shouldReport()) {
                        errorReporter.report(error.message)
                    }
                    error
                }
            } else {
                logger.log("Ошибка ответа от сервера, код ответа: ${httpResponse.status.value}")
                // The raw status code goes into HttpError unchanged.
                ApiResult.ApiError.HttpError(code = httpResponse.status.value)
            }
        } catch (e: HttpRequestTimeoutException) {
            ApiResult.ApiError.NetworkError(message = "Timeout: ${e.message}")
        } catch (e: ConnectTimeoutException) {
            ApiResult.ApiError.NetworkError(message = "No internet: ${e.message}")
        } catch (e: IOException) {
            ApiResult.ApiError.NetworkError(message = e.message ?: "Network error")
        } catch (e: SerializationException) {
            ApiResult.ApiError.EmptyError()
        } catch (e: UnresolvedAddressException) {
            ApiResult.ApiError.NetworkError(message = e.message ?: "Network error")
        } catch (e: Exception) {
            // Printed to standard output before being classified by its message.
            println(e)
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

    /**
     * Builds the HttpStatement by hand from an HttpRequestBuilder and the shared client; the
     * result is a GET with the session token and a lang query parameter.
     */
    override suspend fun getMusicStyles(
        localization: Localization
    ): ApiResult<List<MusicStyle>> {
        val fullUrl = UrlBuilder.musicStylesUrl(getBaseUrl())

        val params = mapOf<String, String>("lang" to localization.name)

        return try {
            val statement = HttpStatement(
                builder = HttpRequestBuilder().apply {
                    url(fullUrl)
                    // url(fullUrl) runs first, so lang is appended to the query already parsed
                    // from the address.
                    url { params.forEach { parameters.append(it.key, it.value) } }
                    header("token", getToken())
                    method = HttpMethod.Get
                },
                client = httpClient
            )
            // The request is sent here; until execute() the statement only holds the built
            // request.
            val response = statement.execute()

            if (response.status.value != HTTP_OK) {
                logger.error("Ошибка ответа от сервера, код ответа: ${response.status.value}")
                // ApiError is imported directly and names the same type as ApiResult.ApiError used
                // elsewhere.
                return ApiError.HttpError(response.status.value)
            }

            val dto = response.body<ResponseDto>()
            if (!dto.success) {
                val err = ApiError.fromCode(dto.errorCode ?: DEFAULT_ERROR_CODE)
                // Only reportable failures go to the error reporter; the error is returned either
                // way.
                if (err.shouldReport()) errorReporter.report(err.message)
                return err
            }

            // Decoded only after the envelope reports success; each style is mapped by
            // MusicStyleMapper.
            val data = response.body<ListMusicStylesDto>()
            ApiResult.Success(data = toMusicStyles(data))
        } catch (e: HttpRequestTimeoutException) {
            ApiError.NetworkError("Timeout: ${e.message}")
        } catch (e: ConnectTimeoutException) {
            ApiError.NetworkError("No internet: ${e.message}")
        } catch (e: IOException) {
            ApiError.NetworkError(e.message ?: "Network error")
        } catch (e: SerializationException) {
            ApiError.EmptyError()
        } catch (e: UnresolvedAddressException) {
            ApiError.NetworkError(e.message ?: "Network error")
        } catch (e: Exception) {
            println(e)
            // orEmpty() turns a null message into "", which then matches neither word and gives
            // UnknownError.
            val msg = e.message.orEmpty()
            if (msg.contains(other = "Host", ignoreCase = true)
                || msg.contains(other = "Connection", ignoreCase = true)
            ) ApiError.NetworkError(msg)
            else ApiError.UnknownError(msg)
        }
    }

    /**
     * GETs the given path under the base URL with a timestamp query parameter and returns the
     * version number from VersionResponseDto.
     */
    override suspend fun getConfigurationVersion(path: String, timestamp:String): ApiResult<Long> {
        return try {
            val fullUrl = UrlBuilder.join(getBaseUrl(), path)
            val params = mapOf("timestamp" to timestamp)

            val response: HttpResponse = httpClient.get(fullUrl) {
                // Uses the gateway endpoint value as the token header.
                header("token", endpoint)
                url { params.forEach { (key, value) -> parameters.append(key, value) } }
            }

            if (response.status.value != HTTP_OK) {
                logger.error("Ошибка ответа от сервера, код ответа: ${response.status.value}")
                return ApiResult.ApiError.HttpError(response.status.value)
            }

            // The declared type picks the decoder, so this reads the body as the ResponseDto
            // envelope.
            val body: ResponseDto = response.body()

            if (!body.success) {
                val errorResult = ApiResult.ApiError.fromCode(body.errorCode ?: DEFAULT_ERROR_CODE)
                if (errorResult.shouldReport()) {
                    errorReporter.report(errorResult.message)
                }
                return errorResult
            }

            // Second read of the same body, now as VersionResponseDto; toVersion keeps only its
            // version field.
            val versionDto: VersionResponseDto = response.body()
            ApiResult.Success(toVersion(versionDto))
        } catch (e: HttpRequestTimeoutException) {
            ApiResult.ApiError.NetworkError("Timeout: ${e.message}")
        } catch (e: ConnectTimeoutException) {
            ApiResult.ApiError.NetworkError("No internet: ${e.message}")
        } catch (e: IOException) {
            ApiResult.ApiError.NetworkError(e.message ?: "Network error")
        } catch (e: SerializationException) {
            ApiResult.ApiError.EmptyError()
        }catch (e: UnresolvedAddressException) {
            ApiResult.ApiError.NetworkError(e.message ?: "Network error")
        } catch (e: Exception) {
            println(e)
            val msg = e.message.orEmpty()
            if (msg.contains("Host", ignoreCase = true) ||
                msg.contains("Connection", ignoreCase = true)) {
                ApiResult.ApiError.NetworkError(msg)
            } else {
                ApiResult.ApiError.UnknownError(msg)
            }
        }
    }

    /**
     * Requests the configuration; failures are returned as API errors instead of being thrown.
     */
    override suspend fun getConfiguration(
        path: String,
        timestamp: String,
        lang: String,
    ): ApiResult<ConfigurationDto> {
        // Same route shape as getConfigurationVersion, but lang is sent too and the result is the
        // nested ConfigurationDto.
        val url = UrlBuilder.join(getBaseUrl(), path)

        val params = mapOf(
            "timestamp" to timestamp,
            "lang" to lang
        )

        return try {
            // prepareGet builds the statement with the endpoint token and both query parameters;
            // execute() below sends it.
            val statement = httpClient.prepareGet(url) {
                header("token", endpoint)
                url { params.forEach { (key, value) -> parameters.append(key, value) } }
            }

            val httpResponse = statement.execute()
            // The status code is read once and reused for the check, the log line and the
            // HttpError.
            val status = httpResponse.status.value

            if (status != HTTP_OK) {
                logger.error("Ошибка ответа от сервера, код ответа: $status")
                return ApiResult.ApiError.HttpError(status)
            }

            // The body is read first as the common envelope to check the success flag.
            val response = httpResponse.body<ResponseDto>()

            if (!response.success) {
                val error = ApiResult.ApiError.fromCode(response.errorCode ?: DEFAULT_ERROR_CODE)
                if (error.shouldReport()) {
                    errorReporter.report(error.message)
                }
                return error
            }

            // Decoded only after success; toConfiguration returns the configuration field from
            // inside the response DTO.
            val configuration = httpResponse.body<ResponseConfigurationDto>()
            ApiResult.Success(toConfiguration(configuration))
        } catch (e: HttpRequestTimeoutException) {
            ApiResult.ApiError.NetworkError("Timeout: ${e.message}")
        } catch (e: ConnectTimeoutException) {
            ApiResult.ApiError.NetworkError("No internet: ${e.message}")
        } catch (e: IOException) {
            ApiResult.ApiError.NetworkError(e.message ?: "Network error")
        } catch (e: SerializationException) {
            ApiResult.ApiError.EmptyError()
        } catch (e: UnresolvedAddressException) {
            ApiResult.ApiError.NetworkError(e.message ?: "Network error")
        } catch (e: Exception) {
            println(e)
            val message = e.message.orEmpty()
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

    /**
     * Asks the gateway for a certificate link for the session and returns the url field of the
     * response.
     */
    override suspend fun getCertificateUrl(
        sessionId: String,
        localization: Localization
    ): ApiResult<String> {
        // The session id is given to UrlBuilder.build together with the gateway base address.
        val url = UrlBuilder.build(rpcGatewayBaseUrl, sessionId)
        // lang takes localization.value here, not localization.name.
        val params = mapOf("lang" to localization.value)

        try {
            val response = httpClient.prepareGet {
                url(url)
                header("token", endpoint)
                url {
                    // clear() drops any query parameters already parsed from the URL before lang
                    // is appended, so lang ends up as the only query parameter.
                    parameters.clear()
                    params.forEach { (name, value) ->
                        parameters.append(name, value)
                    }
                }
            }.execute()
            if (response.status.value == HTTP_OK) {
                // The body is read first as the common response envelope, then as the certificate payload
                val successResponse = response.body<ResponseDto>()
                // On success the function returns from inside this if; falling through means
                // success was false, and the error path below runs.
                if (successResponse.success) {
                    val content = response.body<CertificateDto>()
                    return ApiResult.Success(data = toCertificateUrl(content))
                }
                // A missing errorCode maps as fromCode(-1).
                val apiError = ApiResult.ApiError.fromCode(code = successResponse.errorCode ?: DEFAULT_ERROR_CODE)
                if (apiError.shouldReport()) {
                    errorReporter.report(message = apiError.message)
                }
                return apiError
            } else {
                logger.error("Ошибка ответа от сервера, код ответа: ${response.status.value}")
                return ApiResult.ApiError.HttpError(response.status.value)
            }
        } catch (e: HttpRequestTimeoutException) {
            return ApiResult.ApiError.NetworkError("Timeout: ${e.message}")
        } catch (e: ConnectTimeoutException) {
            return ApiResult.ApiError.NetworkError("No internet: ${e.message}")
        } catch (e: IOException) {
            return ApiResult.ApiError.NetworkError(e.message ?: "Network error")
        } catch (e: SerializationException) {
            return ApiResult.ApiError.EmptyError()
        } catch (e: UnresolvedAddressException) {
            return ApiResult.ApiError.NetworkError(e.message ?: "Network error")
        } catch (e: Exception) {
            println(e)
            // The == true comparisons are needed because contains on a null message yields null; a
            // null message therefore ends in UnknownError("").
            return if (e.message?.contains("Host", ignoreCase = true) == true ||
                e.message?.contains("Connection", ignoreCase = true) == true) {
                ApiResult.ApiError.NetworkError(e.message ?: "")
            } else {
                ApiResult.ApiError.UnknownError(e.message ?: "")
            }
        }
    }

    /*
    ======================================================
           Управление плейлистами удаленного хоста
    ======================================================
    */

    override suspend fun getPlaylistsByType(type: PlaylistType, localization: Localization): ApiResult<List<PlaylistInfo>> {
        // The URL depends on the base URL, the stored API version and the requested playlist type;
        // the gateway endpoint value is sent as the token.
        val url: String = UrlBuilder.getPlaylistsByTypeUrl(getBaseUrl(),apiVersion,type)
        val params: Map<String, String> = mapOf("lang" to localization.value)
            try {
                val response = httpClient.prepareRequest {
                    url(url)
                    header("token", endpoint)
                    // Query parameters
                    url { params.forEach { (key, value) -> parameters.append(key, value) } }
                    // method is set after url(...); the order inside the builder does not matter,
                    // because the block only fills fields before execute() sends the request.
                    method = HttpMethod.Get
                }.execute()

                // This if is an expression whose first branch returns from the function, so
                // responseDto is assigned, from the envelope, only when the status is 200.
                val responseDto = if (response.status.value != HTTP_OK){
                    logger.log("Ошибка ответа от сервера, код ответа: ${response.status.value}")
                    return ApiResult.ApiError.HttpError(code = response.status.value)
                }
                else response.body<ResponseDto>()

                // A failed envelope returns its mapped error, reported first when shouldReport()
                // allows.
                if (!responseDto.success) {
                    val error = ApiResult.ApiError.fromCode(responseDto.errorCode ?: DEFAULT_ERROR_CODE)
                    if (error.shouldReport())
                        errorReporter.report(error.message)
                    return error
                }

                // Second decode of the body, as ResponsePlaylistsInfoDto, done only after the
                // envelope reports success.
                val dto = response.body<ResponsePlaylistsInfoDto>()

                // The requested type is passed along to every mapped playlist, not read from the
                // response.
                return ApiResult.Success(toPlaylists(type,dto))

            } catch (e: HttpRequestTimeoutException) {
                return ApiResult.ApiError.NetworkError("Timeout: ${e.message}")
            } catch (e: ConnectTimeoutException) {
                return ApiResult.ApiError.NetworkError("No internet: ${e.message}")
            } catch (e: IOException) {
                return ApiResult.ApiError.NetworkError(e.message ?: "Network error")
            } catch (e: SerializationException) {
                return ApiResult.ApiError.EmptyError()
            } catch (e: UnresolvedAddressException){
                return ApiResult.ApiError.NetworkError(e.message ?: "Network error")
            } catch (e: Exception){
                println(e)
                val msg = e.message ?: ""
                return if (msg.contains("Host", ignoreCase = true) ||
                    msg.contains("Connection", ignoreCase = true)) {
                    ApiResult.ApiError.NetworkError(msg)
                } else {
                    ApiResult.ApiError.UnknownError(msg)
                }
            }
    }

    // Remote API client: sends HTTP requests and maps responses and failures to ApiResult.
    override suspend fun getPlaylistItems(
        playlistInfo: PlaylistInfo
    ): ApiResult<List<PlaybackItem>> {
        // The URL is built from the base URL, API version and playlist; the GET sends the session
        // token with no query parameters and no per-request timeout.
        val url = UrlBuilder.playlistTracksUrl(getBaseUrl(), apiVersion, playlistInfo)
        return try {
            val response = httpClient.get(url) {
                header("token", getToken())
            }
            if (response.status.value != HTTP_OK) {
                logger.error("Ошибка ответа от сервера, код ответа: ${response.status.value}")
                return ApiResult.ApiError.HttpError(response.status.value)
            }
            // The declared type selects the envelope decoder for the success check.
            val responseDto: ResponseDto = response.body()
            if (!responseDto.success) {
                val apiError =
                    ApiResult.ApiError.fromCode(responseDto.errorCode ?: DEFAULT_ERROR_CODE)
                if (apiError.shouldReport()) {
                    errorReporter.report(apiError.message)
                }
                return apiError
            }
            // Decoded only after success; toTracks maps each entry with TrackMapper, so an empty
            // list yields Success with an empty list.
            val list: ResponseListTracksInfoDto = response.body()
            ApiResult.Success(toTracks(list))

        } catch (e: HttpRequestTimeoutException) {
            ApiResult.ApiError.NetworkError("Timeout: ${e.message}")
        } catch (e: ConnectTimeoutException) {
            ApiResult.ApiError.NetworkError("No internet: ${e.message}")
        } catch (e: IOException) {
            ApiResult.ApiError.NetworkError(e.message ?: "Network error")
        } catch (e: SerializationException) {
            ApiResult.ApiError.EmptyError()
        } catch (e: UnresolvedAddressException) {
            ApiResult.ApiError.NetworkError(e.message ?: "Network error")
        } catch (e: Exception) {
            println(e)
            // A null message becomes "", which matches neither word and yields UnknownError.
            val errorMessage: String = e.message ?: ""
            if (
                errorMessage.contains("Host", ignoreCase = true) ||
                errorMessage.contains("Connection", ignoreCase = true)
            ) ApiResult.ApiError.NetworkError(errorMessage)
            else ApiResult.ApiError.UnknownError(errorMessage)
        }
    }

    // Sends requests to the server and turns the response, or any failure, into an ApiResult.
    override suspend fun updatePlaylist(playlist: PlaylistInfo): ApiResult<Unit> {
        // Posts a Unit body to the gateway playlist URL, built from the API version and the
        // playlist, through requestParseList; the empty parse lambda makes success carry Unit.
        return requestParseList(
            url = UrlBuilder.playlistUrl(rpcGatewayBaseUrl, apiVersion, playlist),
            dto = Unit,
            parse = { })
    }

    /**
     * POST-only sibling of executeRequest: the URL goes straight to preparePost, the body is sent
     * as JSON, and parse receives the envelope on success. parse is noinline, so it is kept as a
     * function object.
     */
    private suspend inline fun <reified T> requestParseList(
        url: String,
        dto: Any,
        params: Map<String, String> = emptyMap(),
        timeoutMillis: Long? = null,
        noinline parse: (ResponseDto) -> T
    ): ApiResult<T> {
        return try {
            // preparePost(urlString = url) fixes both the method and the address; execute() sends
            // the request.
            val response = httpClient.preparePost(urlString = url) {
                header("token", getToken())
                setBody(dto)
                contentType(ContentType.Application.Json)
                // Each query entry is appended; updatePlaylist passes none.
                url { params.forEach { parameters.append(it.key, it.value) } }
                // Unlike the other helpers, a null timeoutMillis leaves requestTimeoutMillis
                // untouched instead of assigning null to it.
                timeout { timeoutMillis?.let { requestTimeoutMillis = it } }
            }.execute()

            if (response.status.value == HTTP_OK) {
                // Stage 1: check success
                val baseDto = response.body<ResponseDto?>() as ResponseDto
                if (baseDto.success) {
                    // A second decode of the envelope is what parse receives.
                    val dto = response.body<ResponseDto?>() as ResponseDto
                    ApiResult.Success(parse(dto))
                } else {
                    // A missing code maps as fromCode(-1).
                    val error = ApiError.fromCode(baseDto.errorCode ?: DEFAULT_ERROR_CODE)
                    if (error.shouldReport()) errorReporter.report(error.message)
                    error
                }
            } else {
                logger.log("Ошибка ответа от сервера, код ответа: ${response.status.value}")
                ApiError.HttpError(response.status.value)
            }
        } catch (e: HttpRequestTimeoutException) {
            ApiError.NetworkError("Timeout: ${e.message}")
        } catch (e: ConnectTimeoutException) {
            ApiError.NetworkError("No internet: ${e.message}")
        } catch (e: IOException) {
            ApiError.NetworkError(e.message ?: "Network error")
        } catch (e: SerializationException) {
            ApiError.EmptyError()
        } catch (e: UnresolvedAddressException) {
            ApiError.NetworkError(e.message ?: "Network error")
        } catch (e: Exception) {
            val msg = e.message ?: ""
            // The positional true is ignoreCase, so "connection refused" matches just as
            // "Connection refused" does.
            if (msg.contains("Host", true) || msg.contains("Connection", true))
                ApiError.NetworkError(msg)
            else
                ApiError.UnknownError(msg)

        }
    }

    /**
     * Posts an empty Unit body to the URL built from the base URL, API version and playlist, with
     * the session token; success carries Unit.
     */
    override suspend fun addPlaylist(playlistInfo: PlaylistInfo): ApiResult<Unit> {
        val url = UrlBuilder.playlistsAdd(getBaseUrl(), apiVersion, playlistInfo)
        val body: Any = Unit
        // parser discards the envelope; it runs only after the success check, on a second decode
        // of the body.
        val parser: (ResponseDto) -> Unit = { }
        val queryParams = emptyMap<String, String>()

        return try {
            val response = httpClient.post {
                method = HttpMethod.Post
                url(url)
                header("token", getToken())
                setBody<Any>(body)
                contentType(ContentType.Application.Json)
                url {
                    queryParams.forEach { (key, value) -> parameters.append(key, value) }
                }
                timeout {
                    requestTimeoutMillis = null
                }
            }

            // Any status other than 200 is logged and returned as HttpError before the body is
            // read.
            if (response.status.value != HTTP_OK) {
                logger.error("Ошибка ответа от сервера, код ответа: " + response.status.value)
                return ApiResult.ApiError.HttpError(response.status.value)
            }

            val dto = response.body<ResponseDto>()
            if (!dto.success) {
                val error = ApiResult.ApiError.fromCode(dto.errorCode ?: DEFAULT_ERROR_CODE)
                if (error.shouldReport()) {
                    errorReporter.report(error.message)
                }
                return error
            }

            // The envelope is decoded again only to pass it to parser, so success carries Unit.
            ApiResult.Success(parser(response.body<ResponseDto>()))
        } catch (e: HttpRequestTimeoutException) {
            ApiResult.ApiError.NetworkError("Timeout: " + e.message)
        } catch (e: ConnectTimeoutException) {
            ApiResult.ApiError.NetworkError("No internet: " + e.message)
        } catch (e: IOException) {
            ApiResult.ApiError.NetworkError(e.message ?: "Network error")
        } catch (e: SerializationException) {
            ApiResult.ApiError.EmptyError()
        } catch (e: UnresolvedAddressException) {
            ApiResult.ApiError.NetworkError(e.message ?: "Network error")
        } catch (e: Exception) {
            val message = e.message ?: ""
            // Host or connection failures count as network errors
            if (!message.contains("Host", ignoreCase = true) &&
                !message.contains("Connection", ignoreCase = true)
            ) {
                ApiResult.ApiError.UnknownError(message)
            } else {
                ApiResult.ApiError.NetworkError(message)
            }
        }
    }

    override suspend fun searchTracks(query: String, filter: String): ApiResult<List<PlaybackObject>> {
        return getPlaybackObjects(query, filter)
    }

    /**
     * Posts the like action and track id to the gateway URL for the stored API version and returns
     * the mapped like status.
     */
    override suspend fun getLikeStatus(request: LikeRequest, trackId: Long): ApiResult<LikeStatus> {
        val url = UrlBuilder.build(baseUrl = rpcGatewayBaseUrl, version = apiVersion)
        val dto = SendLikeActionDto(action = request.action, trackId = trackId)
        return try {
            // prepareRequest(url) only builds the statement with the method set to POST; execute()
            // below sends it.
            val statement = httpClient.prepareRequest(url) {
                method = HttpMethod.Post
                header("token", getToken())
                setBody<Any>(dto)
                contentType(ContentType.Application.Json)
                timeout { requestTimeoutMillis = null }
            }

            // let is inline, so the return inside it returns from getLikeStatus itself, not just
            // from the lambda.
            statement.execute().let { httpResponse ->
                if (httpResponse.status.value == HTTP_OK) {
                    val response: ResponseDto = httpResponse.body()
                    if (!response.success) {
                        val error = ApiResult.ApiError.fromCode(response.errorCode ?: DEFAULT_ERROR_CODE)
                        if (error.shouldReport()) { errorReporter.report(error.message) }
                        return error
                    }
                    // Decoded only after the envelope reports success; toLikeStatus maps just its
                    // likeStatus field.
                    val result: LikeActionResultDto = httpResponse.body()

                    ApiResult.Success(toLikeStatus(result))
                }
                else {
                    logger.log("Ошибка ответа от сервера, код ответа: ${httpResponse.status.value}")
                    // The raw status code goes into HttpError after being logged.
                    ApiResult.ApiError.HttpError(code = httpResponse.status.value)
                }
            }

        } catch (e: HttpRequestTimeoutException) {
            ApiResult.ApiError.NetworkError("Timeout: ${e.message}")
        } catch (e: ConnectTimeoutException) {
            ApiResult.ApiError.NetworkError("No internet: ${e.message}")
        } catch (e: SerializationException) {
            // Here SerializationException and UnresolvedAddressException come before IOException.
            // Both are IllegalArgumentException subclasses rather than IOExceptions, so this order
            // does not change which clause handles them.
            ApiResult.ApiError.EmptyError()
        } catch (e: UnresolvedAddressException) {
            ApiResult.ApiError.NetworkError(e.message ?: "Network error")
        } catch (e: IOException) {
            ApiResult.ApiError.NetworkError(e.message ?: "Network error")
        } catch (e: Exception) {
            // Messages mentioning the host or the connection count as network errors
            val msg = e.message ?: ""
            if (msg.contains("Host", true) || msg.contains("Connection", true))
                ApiResult.ApiError.NetworkError(msg)
            else
                ApiResult.ApiError.UnknownError(msg)
        }
    }

    /**
     * Sends the given items to the gateway route for the playlist id and returns Unit on success.
     * The request timeout comes from the session.
     */
    override suspend fun addTracksToPlaylist(
        playlistId: String,
        items: List<PlaylistItem>
    ): ApiResult<Unit> {
        return try {
            // Built inside the try, so a UrlBuilder failure is mapped to an ApiResult error as
            // well.
            val url = UrlBuilder.playlistTracksUrl(rpcGatewayBaseUrl, playlistId)
            // Each PlaylistItem is converted by PlaylistItemMapper.toDto, and the resulting list
            // is sent as a JSON array; an empty items list sends an empty array.
            val body = items.map { PlaylistItemMapper.toDto(it) }

            // The per-request timeout is taken from the session store instead of a fixed value.
            val timeout = sessionStore.getRequestTimeout()

            val resp = httpClient.post {
                method = HttpMethod.Post
                url(url)
                header("token", getToken())
                setBody<Any>(body)
                contentType(ContentType.Application.Json)
                // Inside this block, timeout names the local value read from the session store,
                // while the outer call timeout { } still resolves to the request builder's timeout
                // function.
                timeout { requestTimeoutMillis = timeout }
            }

            if (resp.status.value != HTTP_OK) {
                logger.error("Ошибка ответа от сервера, код ответа: ${resp.status.value}")
                return ApiResult.ApiError.HttpError(resp.status.value)
            }

            // First decode, used only to check success and read errorCode.
            val responseDto = resp.body<ResponseDto>()

            if (!responseDto.success) {
                val err = ApiResult.ApiError.fromCode(responseDto.errorCode ?: DEFAULT_ERROR_CODE)
                if (err.shouldReport()) errorReporter.report(err.message)
                return err
            } else {
                // тело ответа читается повторно для преобразования в результат
                val dto = resp.body<ResponseDto>()
                // discardSendResponse returns Unit, so success carries no data.
                return ApiResult.Success(discardSendResponse(dto))
            }
        } catch (e: HttpRequestTimeoutException) {
            ApiResult.ApiError.NetworkError("Timeout: ${e.message}")
        } catch (e: ConnectTimeoutException) {
            ApiResult.ApiError.NetworkError("No internet: ${e.message}")
        } catch (e: IOException) {
            ApiResult.ApiError.NetworkError(e.message ?: "Network error")
        } catch (e: SerializationException) {
            ApiResult.ApiError.EmptyError()
        } catch (e: UnresolvedAddressException) {
            ApiResult.ApiError.NetworkError(e.message ?: "Network error")
        } catch (e: Exception) {
            val msg = e.message ?: ""
            if (msg.contains("Host", ignoreCase = true) ||
                msg.contains("Connection", ignoreCase = true)
            ) {
                ApiResult.ApiError.NetworkError(msg)
            } else {
                ApiResult.ApiError.UnknownError(msg)
            }
        }
    }

    /**
     * Posts device details as query parameters with an empty Unit body and the session token;
     * success carries Unit.
     */
    override suspend fun saveDeviceInfo(
        deviceId: String,
        deviceModel: String,
        platformInfo: ApiConfig
    ): ApiResult<Unit> {

        // Joins the base URL with the stored API version.
        val url = UrlBuilder.join(getBaseUrl(), apiVersion)
        val body: Any = Unit
        // Every value is converted with toString() when appended below; platform_info is the
        // string form of ApiConfig.toPlatformInfo().
        val params = mapOf(
            "version" to deviceId,
            "os" to deviceModel,
            "platform_info" to platformInfo.toPlatformInfo()
        )
        // mapper discards the envelope; it runs only after the success check, on a second decode.
        val mapper: (ResponseDto) -> Unit = { }

        return try {
            val response = httpClient.post {
                method = HttpMethod.Post
                url(url)
                header("token", getToken())
                setBody(body)
                contentType(ContentType.Application.Json)
                url { params.forEach { (key, value) -> parameters.append(key, value.toString()) } }
                timeout {
                    requestTimeoutMillis = null
                }
            }
            // This if is the value of the try: HttpError for a non-200 status, otherwise the
            // success or server-error branch below.
            if (response.status.value != HTTP_OK) {
                logger.log("Ошибка ответа от сервера, код ответа: ${response.status.value}")
                ApiResult.ApiError.HttpError(response.status.value)
            } else {
                val dto = response.body<ResponseDto>()
                if (dto.success) {
                    // The mapped result is taken from a second read of the body
                    ApiResult.Success(mapper(response.body<ResponseDto>()))
                } else {
                    // A missing code maps as fromCode(-1).
                    val error = ApiResult.ApiError.fromCode(dto.errorCode ?: DEFAULT_ERROR_CODE)
                    if (error.shouldReport()) {
                        errorReporter.report(error.message)
                    }
                    error
                }
            }
        } catch (e: HttpRequestTimeoutException) {
            ApiResult.ApiError.NetworkError("Timeout: ${e.message}")
        } catch (e: ConnectTimeoutException) {
            ApiResult.ApiError.NetworkError("No internet: ${e.message}")
        } catch (e: SerializationException) {
            ApiResult.ApiError.EmptyError()
        } catch (e: IOException) {
            ApiResult.ApiError.NetworkError(e.message ?: "Network error")
        } catch (e: UnresolvedAddressException) {
            ApiResult.ApiError.NetworkError(e.message ?: "Network error")
        } catch (e: Exception) {
            val msg = e.message ?: ""
            if (msg.contains("Host", ignoreCase = true) || msg.contains("Connection", ignoreCase = true)) {
                ApiResult.ApiError.NetworkError(msg)
            } else {
                ApiResult.ApiError.UnknownError(msg)
            }
        }
    }

    /**
     * GETs the version information with the session token and returns the decoded AppVersionsDto
     * as is, with no mapping step.
     */
    override suspend fun getAppVersion(): ApiResult<AppVersionsDto> {
        val url = UrlBuilder.appVersionsUrl(getBaseUrl())
        // The map is empty, so no query parameters are appended; any values added would be
        // converted with toString().
        val params = emptyMap<String, Any?>()
        return try {
            val response = httpClient.prepareGet(url) {
                header("token", getToken())
                url { params.forEach { (key, value) -> parameters.append(key, value.toString()) } }
            }.execute()

            // Read once and reused for the check, the log line and HttpError.
            val status = response.status.value

            if (status == HTTP_OK) {
                val body = response.body<ResponseDto>()
                if (body.success) {
                    // Decoded only after the envelope reports success.
                    val dto = response.body<AppVersionsDto>()
                    ApiResult.Success(dto)
                } else {
                    val error = ApiError.fromCode(body.errorCode ?: DEFAULT_ERROR_CODE)
                    // Only reportable failures are reported; the error is returned either way.
                    if (error.shouldReport()) errorReporter.report(error.message)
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
        } catch (e: SerializationException) {
            ApiError.EmptyError()
        } catch (e: UnresolvedAddressException) {
            ApiError.NetworkError(e.message ?: "Network error")
        } catch (e: Exception){
            println(e)
            // A null message becomes "", which matches neither word and gives UnknownError.
            val errorMessage = e.message ?: ""
            if (errorMessage.contains("Host", ignoreCase = true) || errorMessage.contains("Connection", ignoreCase = true)){
                ApiError.NetworkError(errorMessage)
            } else{
                ApiError.UnknownError(errorMessage)
            }
        }
    }

    /**
     * Maps each server DTO with toServer and the settings with toSettings, then pairs them; an
     * empty server list gives an empty first element.
     */
    private fun toServersAndSettings(dto: ServersResultDto) =
        Pair(dto.servers.map { toServer(it) }, toSettings(dto.settings))

    // Named apart on the JVM from the AuthResultDto.toObjectList() extension above.
    @JvmName("toObjectListOfObjects")
    private fun toObjectList(dto: AuthResultDto) =
        dto.objects!!.map { toPlaybackObject(it) }

    private fun toToken(dto: RequestTokenDto): String = dto.token

    private fun toUnit(dto: ResponseDto) = Unit

    // Talks to the remote service; the helpers below turn response DTOs into domain values
    // or discard them.
    companion object {
        /**
         * Compared with status.value as a plain Int, so only exactly 200 is treated as a good
         * response.
         */
        private const val HTTP_OK = 200
        /**
         * Passed to fromCode whenever a failed envelope carries no errorCode.
         */
        private const val DEFAULT_ERROR_CODE = -1

        // Responses whose body carries nothing the caller needs.
        private fun discardResponse(dto: ResponseDto) {}
        private fun discardDeleteResponse(dto: ResponseDto) {}
        /**
         * Keeps only the code field of the gateway response.
         */
        private fun toConfirmationCode(dto: ConfirmationCodeDto): String = dto.code
        /**
         * Builds a Pair of the mapped playback object and the token returned by sign-up.
         */
        private fun toSignUpResult(dto: SignUpResultDto) =
            PlaybackObjectMapper.toPlaybackObject(dto.playbackObject) to dto.token
        /**
         * Maps every business type DTO with BusinessTypeMapper, keeping the server's order.
         */
        private fun toBusinessTypes(dto: ListBusinessTypeDto) =
            dto.types.map { BusinessTypeMapper.toBusinessType(it) }
        /**
         * Maps every music style DTO with MusicStyleMapper, keeping the server's order.
         */
        private fun toMusicStyles(dto: ListMusicStylesDto) =
            dto.styles.map { MusicStyleMapper.toMusicStyle(it) }
        /**
         * Returns the version field unchanged.
         */
        private fun toVersion(dto: VersionResponseDto): Long = dto.version
        /**
         * Unwraps the configuration held inside the response DTO.
         */
        private fun toConfiguration(dto: ResponseConfigurationDto): ConfigurationDto = dto.configuration
        /**
         * Returns the url field of the certificate response.
         */
        private fun toCertificateUrl(dto: CertificateDto): String = dto.url
        /**
         * The requested type is handed to every mapping call, so all playlists in the result carry
         * it.
         */
        private fun toPlaylists(type: PlaylistType, dto: ResponsePlaylistsInfoDto) =
            dto.playlists.map { PlaylistMapper.toPlaylist(it, type) }
        /**
         * Maps every track DTO with TrackMapper, keeping the server's order.
         */
        private fun toTracks(dto: ResponseListTracksInfoDto) =
            dto.tracks.map { TrackMapper.toTrack(it) }
        private fun discardUpdateResponse(dto: ResponseDto) {}
        /**
         * Used by addTracksToPlaylist to turn a successful envelope into Unit.
         */
        private fun discardSendResponse(dto: ResponseDto) {}
        /**
         * Maps only the likeStatus field through LikeStatusMapper.
         */
        private fun toLikeStatus(dto: LikeActionResultDto): LikeStatus = LikeStatusMapper.toLikeStatus(dto.likeStatus)
        private fun discardRemoveResponse(dto: ResponseDto) {}
        private fun discardStatusResponse(dto: ResponseDto) {}
        private fun toAppVersions(dto: AppVersionsDto): AppVersionsDto = dto
    }
}
