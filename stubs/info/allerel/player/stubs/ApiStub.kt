// STAND-IN for the player API (which cannot be had here): a loopback HTTP server over the in-memory
// ApiStubState. It answers each request RemoteRepository sends, at the path, body, query and token
// header it sends (the hosts are whatever `player.api` points at), in the shapes it decodes: the
// envelope's success/errorCode beside the payload. Sign-in is a stand-in too: the code it "sends" is
// printed to its console. Start it from code: `ApiStub().start()` (a free port) or `ApiStub(port)`.
package info.allerel.player.stubs

import info.allerel.player.models.ApiResult.ApiError.Companion.INVALID_REQUEST
import info.allerel.player.models.ApiResult.ApiError.Companion.NOT_FOUND
import info.allerel.player.models.AuthResultDto
import info.allerel.player.models.CertificateDto
import info.allerel.player.models.ConfirmationCodeDto
import info.allerel.player.models.LikeActionResultDto
import info.allerel.player.models.ListBusinessTypeDto
import info.allerel.player.models.ListMusicStylesDto
import info.allerel.player.models.LoginPasswordCodeDto
import info.allerel.player.models.LoginPasswordDto
import info.allerel.player.models.PlaylistItemDto
import info.allerel.player.models.PlaylistType
import info.allerel.player.models.RequestTokenDto
import info.allerel.player.models.ResponseConfigurationDto
import info.allerel.player.models.ResponseListTracksInfoDto
import info.allerel.player.models.ResponsePlaylistsInfoDto
import info.allerel.player.models.SendBusinessTypeDto
import info.allerel.player.models.SendLikeActionDto
import info.allerel.player.models.SendMusicStylesDto
import info.allerel.player.models.SendPhoneNumberDto
import info.allerel.player.models.SendSignUpDto
import info.allerel.player.models.ServersResultDto
import info.allerel.player.models.SignUpResultDto
import info.allerel.player.models.VersionResponseDto
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.cio.CIO
import io.ktor.server.engine.embeddedServer
import io.ktor.server.request.httpMethod
import io.ktor.server.request.path
import io.ktor.server.request.receiveText
import io.ktor.server.response.respondBytes
import io.ktor.server.response.respondText
import io.ktor.server.routing.route
import io.ktor.server.routing.routing
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put

class ApiStub(private val requestedPort: Int = 0) {
    val state = ApiStubState()
    private val json = Json { ignoreUnknownKeys = true }
    private val server = embeddedServer(CIO, port = requestedPort, host = "127.0.0.1") {
        routing { route("{...}") { handle { answer(call) } } }
    }
    var port = requestedPort
        private set
    val baseUrl get() = "http://127.0.0.1:$port"

    fun start(): ApiStub {
        server.start(wait = false)
        port = runBlocking { server.engine.resolvedConnectors().first().port }
        state.domain = baseUrl
        return this
    }

    fun stop() = server.stop(0, 1000)

    private suspend fun answer(call: ApplicationCall) {
        val path = call.request.path().trimEnd('/')
        val post = call.request.httpMethod == HttpMethod.Post
        if (!post && path.contains("/files/")) {
            val bytes = state.file(path.substringAfterLast("/files/"))
                ?: return call.respondText("", status = HttpStatusCode.NotFound)
            return call.respondBytes(bytes, if (path.endsWith(".png")) ContentType.Image.PNG else ContentType("audio", "wav"))
        }
        val text = call.receiveText()
        val body = if (text.isBlank()) JsonObject(emptyMap()) else json.parseToJsonElement(text)
        val reply = try {
            synchronized(state) { reply(call, path, post, body) }
        } catch (e: StubFailure) {
            buildJsonObject { put("success", false); put("errorCode", e.code) }
        }
        call.respondText(reply.toString(), ContentType.Application.Json)
    }

    private inline fun <reified T> ok(payload: T) = JsonObject(json.encodeToJsonElement(payload).jsonObject + ("success" to JsonPrimitive(true)))

    private fun done() = buildJsonObject { put("success", true) }

    private inline fun <reified T> JsonElement.read(): T = json.decodeFromJsonElement<T>(this)

    private fun reply(call: ApplicationCall, path: String, post: Boolean, body: JsonElement): JsonObject {
        val query = call.request.queryParameters
        val token = call.request.headers["token"].orEmpty()
        val last = path.substringAfterLast('/')
        val keys = (body as? JsonObject)?.keys.orEmpty()
        fun id(pattern: String) = Regex(".*/playlists/(\\d+)$pattern").matchEntire(path)?.groupValues?.get(1)?.toInt()
        return if (!post) when {
            path.endsWith("/auth/servers") -> ok(ServersResultDto(state.servers, state.settings))
            path.endsWith("/business-types") -> ok(ListBusinessTypeDto(state.businessTypes))
            path.endsWith("/music-styles") -> ok(ListMusicStylesDto(state.musicStyles))
            path.endsWith("/app-versions") -> ok(state.appVersions())
            id("/tracks") != null -> state.requireToken(token).let { ok(ResponseListTracksInfoDto(state.playlistTracks(id("/tracks")!!))) }
            path.contains("/playlists/") -> PlaylistType.entries.firstOrNull { it.name == last.uppercase() }
                ?.let { ok(ResponsePlaylistsInfoDto(state.playlistsOf(it))) } ?: throw StubFailure(NOT_FOUND)
            "timestamp" in query && "lang" in query -> ok(ResponseConfigurationDto(state.configuration(last).second))
            "timestamp" in query -> ok(VersionResponseDto(state.configuration(last).first))
            "lang" in query -> ok(CertificateDto(state.certificateUrl(last)))
            else -> throw StubFailure(INVALID_REQUEST)
        } else when {
            path.endsWith("/login-with-code") -> body.read<LoginPasswordCodeDto>()
                .let { ok(RequestTokenDto(state.confirmCode(it.email, it.password, it.code))) }
            "phone" in keys -> ok(ConfirmationCodeDto(state.sendCode(body.read<SendPhoneNumberDto>().phone)))
            "businessTypeId" in keys -> body.read<SendSignUpDto>().let { state.signUp(it.businessTypeId, it.musicStyleId) }
                .let { (obj, newToken) -> ok(SignUpResultDto(obj, newToken)) }
            "os" in query -> done().also { state.saveDevice(query["version"], query["os"], query["platform_info"]) }
            else -> {
                // From here on every call belongs to a signed-in session.
                state.requireToken(token)
                when {
                    id("/tracks") != null -> done().also { state.addTracks(id("/tracks")!!, body.read<List<PlaylistItemDto>>().map { it.id }) }
                    id("") != null -> done().also {
                        state.savePlaylist(id("")!!, query["name"], query["description"], query["type"], query["active"], query["image"])
                    }
                    path.endsWith("/likes/remove") -> done().also { body.read<SendMusicStylesDto>().ids.forEach { state.likes.remove(it) } }
                    "login" in keys -> body.read<LoginPasswordDto>().let { dto ->
                        ok(AuthResultDto(objectList = state.findObjects(dto.login, dto.password), otd = LocalDate.now().toString()))
                    }
                    "action" in keys -> body.read<SendLikeActionDto>().let { ok(LikeActionResultDto(state.like(it.action, it.trackId))) }
                    "id" in keys -> done().also { state.deletePlaylist(body.read<SendBusinessTypeDto>().id) }
                    else -> done().also { state.tokens.remove(token) } // logout
                }
            }
        }
    }
}
