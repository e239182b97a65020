package info.allerel.player.remote

import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.api.createClientPlugin
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.http.ContentType
import io.ktor.http.Url
import io.ktor.http.encodedPath
import io.ktor.serialization.ContentConverter
import io.ktor.serialization.kotlinx.KotlinxSerializationConverter
import io.ktor.util.reflect.TypeInfo
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.toByteArray
import java.nio.charset.Charset
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer

/**
 * The one HttpClient of the program: CIO, JSON both ways, and time limits that requests may change.
 * The `player.api` setting (a base address such as http://127.0.0.1:8080) sends every request there,
 * those to hosts fixed in the code included; the path is kept.
 */
object HttpClientFactory {
    fun create(): HttpClient = HttpClient(CIO) {
        install(ContentNegotiation) {
            // The payload stands beside the envelope's fields, so each shape skips the others' keys.
            register(ContentType.Application.Json, JsonConverter(Json { ignoreUnknownKeys = true }))
        }
        install(HttpTimeout) {
            requestTimeoutMillis = 60_000
            connectTimeoutMillis = 15_000
        }
        System.getProperty("player.api")?.takeIf { it.isNotBlank() }?.let { install(apiAddress(Url(it))) }
    }

    private fun apiAddress(api: Url) = createClientPlugin("ApiAddress") {
        onRequest { request, _ ->
            request.url.protocol = api.protocol
            request.url.host = api.host
            request.url.port = api.port
            request.url.encodedPath = api.encodedPath.trimEnd('/') + request.url.encodedPath
        }
    }

    /**
     * kotlinx JSON whose read failures stay a SerializationException, the type the API client catches
     * for an unreadable body (Ktor's own converter wraps them in another exception).
     */
    private class JsonConverter(private val json: Json) : ContentConverter by KotlinxSerializationConverter(json) {
        override suspend fun deserialize(charset: Charset, typeInfo: TypeInfo, content: ByteReadChannel): Any? =
            json.decodeFromString(json.serializersModule.serializer(typeInfo.kotlinType!!), content.toByteArray().toString(charset))
    }
}
