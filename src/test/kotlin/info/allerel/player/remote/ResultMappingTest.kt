/*
 * Checks how RemoteApi calls turn server answers into ApiError values and which of them reach the
 * error bus. The server is a local CIO server whose status and body are plain fields, read on
 * every request. The properties are built in order: the server starts, its bound port is read, and
 * ApiWiring builds a Koin graph against that port, from which the API and the bus are taken. Each
 * step sets status and reply before making its call.
 */
package info.allerel.player.remote

import info.allerel.player.domain.ErrorReporter
import info.allerel.player.domain.EventBusImpl
import info.allerel.player.domain.RemoteApi
import info.allerel.player.models.ApiResult.ApiError
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.cio.CIO
import io.ktor.server.engine.embeddedServer
import io.ktor.server.response.respondText
import io.ktor.server.routing.route
import io.ktor.server.routing.routing
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertTrue
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/** The branches every call rests on, against a server that answers what each case needs. */
class ResultMappingTest {
    private var status = HttpStatusCode.OK
    private var reply = ""
    private val server = embeddedServer(CIO, port = 0, host = "127.0.0.1") {
        // The tailcard path {...} matches any URL, so every endpoint a call uses gets the current
        // reply with the current status.
        routing { route("{...}") { handle { call.respondText(reply, ContentType.Application.Json, status) } } }
    }.start(wait = false)
    /**
     * Port 0 lets the system pick a free port, and the real number is only known once the
     * connector is bound, hence the lookup after start.
     */
    private val port = runBlocking { server.engine.resolvedConnectors().first().port }
    private val wiring = ApiWiring("http://127.0.0.1:$port")
    private val api: RemoteApi = wiring.koin.get()
    private val bus = wiring.koin.get<ErrorReporter>() as EventBusImpl

    @AfterTest
    fun stop() {
        wiring.close()
        server.stop(0, 0)
    }

    @Test
    fun statusEnvelopeNetworkAndBodyFailuresMapToApiErrors() = runBlocking {
        val events = mutableListOf<Int>()
        // Unconfined with UNDISPATCHED runs the collector up to its first suspension before launch
        // returns, so it is subscribed before any report below.
        val listener = launch(Dispatchers.Unconfined, CoroutineStart.UNDISPATCHED) { bus.events.collect { events += it } }

        status = HttpStatusCode.InternalServerError
        assertEquals(ApiError.HttpError(500), api.getMusicStyles())
        // The log only has to contain the message with the code. This HTTP failure adds no bus
        // event, as the final list holds just two.
        assertTrue("Ошибка ответа от сервера, код ответа: 500" in wiring.log())

        status = HttpStatusCode.OK
        reply = """{"success":false}"""
        // An envelope with success false and no errorCode maps to code -1.
        assertEquals(ApiError.fromCode(-1), api.getBusinessTypes())
        reply = """{"success":false,"errorCode":${ApiError.WRONG_CODE}}"""
        assertEquals(ApiError.fromCode(ApiError.WRONG_CODE), api.getMusicStyles())
        reply = """{"success":false,"errorCode":${ApiError.NOT_FOUND}}"""
        assertEquals(ApiError.fromCode(ApiError.NOT_FOUND), api.getCertificateUrl("s"))
        // -1 and NOT_FOUND are reported, a wrong code (the user's slip) is not
        assertEquals(listOf(ErrorReporter.ERROR_REPORTED, ErrorReporter.ERROR_REPORTED), events)

        reply = "not json"
        assertEquals(ApiError.EmptyError(), api.getBusinessTypes())

        // With the server stopped, the next call cannot connect, and it must come back as a
        // NetworkError result, since assertIs checks the returned value.
        server.stop(0, 0)
        assertIs<ApiError.NetworkError>(api.getServers())
        // runBlocking waits for its child jobs, so the collector has to be cancelled for the test
        // to finish.
        listener.cancel()
    }

    @Test
    fun reportsReachEventsOnlyWhileTheBusFlagIsOff() = runBlocking {
        val events = mutableListOf<Int>()
        val listener = launch(Dispatchers.Unconfined, CoroutineStart.UNDISPATCHED) { bus.events.collect { events += it } }
        bus.report("first")
        bus.setEnabled(true)
        bus.report("dropped")
        bus.setEnabled(false)
        bus.report("second")
        // Only the reports made while the flag is off arrive: "dropped" was sent while
        // setEnabled(true) was in force.
        assertEquals(listOf(ErrorReporter.ERROR_REPORTED, ErrorReporter.ERROR_REPORTED), events)
        listener.cancel()
    }
}
