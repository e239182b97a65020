// STAND-IN for the player API (which cannot be had here): the in-memory state of the loopback
// server in ApiStub.kt. Written from what RemoteRepository sends and reads; no reply is canned.
// Seed data: business types, music styles, servers, app version 1.0.0, three playlists, four tracks
// and an ad, each a short generated WAV tone, and a photo, a generated one-colour PNG.
package info.allerel.player.stubs

import info.allerel.player.models.AdDto
import info.allerel.player.models.AdTrackDto
import info.allerel.player.models.ApiResult.ApiError.Companion.INVALID_REQUEST
import info.allerel.player.models.ApiResult.ApiError.Companion.NOT_FOUND
import info.allerel.player.models.ApiResult.ApiError.Companion.UNKNOWN_TOKEN
import info.allerel.player.models.ApiResult.ApiError.Companion.WRONG_CODE
import info.allerel.player.models.AppVersionsDto
import info.allerel.player.models.BusinessTypeDto
import info.allerel.player.models.ConfigurationDto
import info.allerel.player.models.ConfigurationPlaylistDto
import info.allerel.player.models.ContentSectionDto
import info.allerel.player.models.MusicStyleDto
import info.allerel.player.models.ObjVisInfoDto
import info.allerel.player.models.PlaybackObjectDto
import info.allerel.player.models.PlaylistInfoDto
import info.allerel.player.models.PlaylistType
import info.allerel.player.models.ScheduleDto
import info.allerel.player.models.SchedulePeriodDto
import info.allerel.player.models.ServerDto
import info.allerel.player.models.ServerSettingsDto
import info.allerel.player.models.TrackInfoDto
import info.allerel.player.models.configuration.TrackDto
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.security.MessageDigest
import java.time.LocalDate
import java.util.UUID
import javax.imageio.ImageIO
import kotlin.math.sin

/** A request the service refuses: answered with success=false and this error code. */
class StubFailure(val code: Int) : Exception("error code $code")

class ApiStubState {
    val businessTypes = listOf(BusinessTypeDto("1", "Кафе"), BusinessTypeDto("2", "Магазин"), BusinessTypeDto("3", "Салон"))
    val musicStyles = listOf(MusicStyleDto("1", "Поп"), MusicStyleDto("2", "Джаз"), MusicStyleDto("3", "Лаунж"))
    val servers = listOf(ServerDto("Основной", "https://player-api.example"), ServerDto("Резервный", "https://reserve.player-api.example"))
    val settings = ServerSettingsDto(requestTimeoutMillis = 30_000, updateIntervalMinutes = 15)

    class StubTrack(val id: Long, val name: String, val author: String, photo: Boolean = false) {
        val bytes = if (photo) png() else wav(220.0 + 110 * id)
        val path = "files/track-$id." + if (photo) "png" else "wav"
        val md5: String = MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }
    }

    class StubPlaylist(
        val id: Int, var name: String, var description: String, var type: PlaylistType,
        var isActive: Boolean, var image: String?, val trackIds: MutableList<Long> = mutableListOf(),
    )

    class Device(val model: String, val platformInfo: String)

    val tracks = listOf(
        StubTrack(1, "Утренний кофе", "Квартет"), StubTrack(2, "Полдень", "Квартет"),
        StubTrack(3, "Вечерний блюз", "Трио"), StubTrack(4, "Тишина", "Соло"),
        StubTrack(5, "Витрина", "Студия", photo = true),
    ).associateBy { it.id }
    val ad = StubTrack(100, "Реклама", "Студия")
    val playlists = mutableMapOf(
        1 to StubPlaylist(1, "Утро", "Для утренних часов", PlaylistType.MUSIC, true, null, mutableListOf(1, 2)),
        2 to StubPlaylist(2, "Вечер", "Для вечерних часов", PlaylistType.MUSIC, true, null, mutableListOf(3)),
        3 to StubPlaylist(3, "Фото", "Для экрана", PlaylistType.PHOTO, true, null, mutableListOf(5)),
    )
    val tokens = mutableMapOf<String, String?>() // token -> the playback object it was signed up for
    val objects = mutableListOf<PlaybackObjectDto>()
    val sentCodes = mutableMapOf<String, Pair<String, String>>() // session id -> phone, code
    val likes = mutableMapOf<Long, Int>()
    val devices = mutableMapOf<String, Device>()
    val appVersions = sortedSetOf(compareBy<String> { it.split('.').map { p -> p.toIntOrNull() ?: 0 }.joinToString(".") { p -> "%05d".format(p) } }, "1.0.0")
    var domain = "http://127.0.0.1"
    private var configurationVersion = 0L
    private var lastConfiguration: ConfigurationDto? = null

    fun requireToken(token: String): String? = if (token in tokens) tokens[token] else throw StubFailure(UNKNOWN_TOKEN)

    fun file(name: String): ByteArray? = (tracks.values + ad).firstOrNull { it.path == "files/$name" }?.bytes

    // Sign-in: the code goes to the phone; here it is printed. The reply names the code's session.
    fun sendCode(phone: String): String {
        if (phone.isBlank()) throw StubFailure(INVALID_REQUEST)
        val sessionId = UUID.randomUUID().toString()
        val code = (1000..9999).random().toString()
        sentCodes[sessionId] = phone to code
        println("[API stand-in] confirmation code for $phone: $code")
        return sessionId
    }

    fun confirmCode(phone: String, code: String, sessionId: String): String {
        val sent = sentCodes[sessionId] ?: throw StubFailure(NOT_FOUND)
        if (sent != (phone to code)) throw StubFailure(WRONG_CODE)
        sentCodes.remove(sessionId)
        return UUID.randomUUID().toString().also { tokens[it] = null }
    }

    fun signUp(businessTypeId: String, musicStyleId: String): Pair<PlaybackObjectDto, String> {
        val type = businessTypes.firstOrNull { it.id == businessTypeId } ?: throw StubFailure(NOT_FOUND)
        val style = musicStyles.firstOrNull { it.id == musicStyleId } ?: throw StubFailure(NOT_FOUND)
        val obj = PlaybackObjectDto("obj-${objects.size + 1}", ObjVisInfoDto("${type.id}-${style.id}", "${type.name} · ${style.name}"))
        objects += obj
        return obj to UUID.randomUUID().toString().also { tokens[it] = obj.objectId }
    }

    /** The playback objects each of whose terms (blank: any) is found in its id, code or name. */
    fun findObjects(vararg terms: String): List<PlaybackObjectDto> = objects.filter { o ->
        terms.all { t -> listOf(o.objectId, o.objVisInfoViewer.operatorCode, o.objVisInfoViewer.operatorName).any { it.contains(t, true) } }
    }

    fun playlistsOf(type: PlaylistType) = playlists.values.filter { it.type == type }.map { p ->
        PlaylistInfoDto(p.id, p.name, p.isActive, p.description, p.trackIds.size, p.image, p.trackIds.sumOf { tracks.getValue(it).bytes.size.toLong() })
    }

    fun playlistTracks(id: Int) = (playlists[id] ?: throw StubFailure(NOT_FOUND)).trackIds.map {
        tracks.getValue(it).let { t -> TrackInfoDto(t.id, t.name, t.author, t.path, t.bytes.size.toLong()) }
    }

    /** Id 0 adds a playlist; another id updates that one. */
    fun savePlaylist(id: Int, name: String?, description: String?, type: String?, active: String?, image: String?) {
        if (name.isNullOrBlank() || type == null) throw StubFailure(INVALID_REQUEST)
        val kind = PlaylistType.entries.firstOrNull { it.name == type } ?: throw StubFailure(INVALID_REQUEST)
        val playlist = if (id == 0) {
            StubPlaylist((playlists.keys.maxOrNull() ?: 0) + 1, name, "", kind, true, null).also { playlists[it.id] = it }
        } else {
            playlists[id] ?: throw StubFailure(NOT_FOUND)
        }
        playlist.name = name
        playlist.description = description.orEmpty()
        playlist.type = kind
        playlist.isActive = active != "false"
        playlist.image = image
    }

    fun deletePlaylist(id: Long) {
        playlists.remove(id.toInt()) ?: throw StubFailure(NOT_FOUND)
    }

    fun addTracks(playlistId: Int, ids: List<Long>) {
        val playlist = playlists[playlistId] ?: throw StubFailure(NOT_FOUND)
        if (ids.any { it !in tracks }) throw StubFailure(NOT_FOUND)
        playlist.trackIds += ids
    }

    fun like(action: String, trackId: Long): Int {
        if (trackId !in tracks && trackId != ad.id) throw StubFailure(NOT_FOUND)
        when (action) {
            "like" -> likes[trackId] = 1
            "dislike" -> likes[trackId] = -1
            "status" -> Unit
            else -> throw StubFailure(INVALID_REQUEST)
        }
        return likes[trackId] ?: 0
    }

    /** Stores the device; the app version in its platform info joins the known versions. */
    fun saveDevice(deviceId: String?, model: String?, platformInfo: String?) {
        if (deviceId.isNullOrBlank() || platformInfo == null) throw StubFailure(INVALID_REQUEST)
        devices[deviceId] = Device(model.orEmpty(), platformInfo)
        platformInfo.split(';').firstOrNull { it.startsWith("app=") }?.let { appVersions += it.removePrefix("app=") }
    }

    fun appVersions() = AppVersionsDto(latest = appVersions.last(), minimal = appVersions.first())

    fun certificateUrl(token: String): String = "$domain/files/certificate-${requireToken(token) ?: token.take(8)}.pdf"

    /** The configuration as the state now makes it, with a version that moves when its content does. */
    fun configuration(token: String): Pair<Long, ConfigurationDto> {
        requireToken(token)
        val today = LocalDate.now()
        fun trackDto(t: StubTrack) = TrackDto(t.id, t.path, t.name, t.author, null, t.md5, t.bytes.size.toLong(), liked = likes[t.id] ?: 0)
        fun firstActive(type: PlaylistType) = playlists.values.firstOrNull { it.type == type && it.isActive }?.id?.toLong()
        val content = ConfigurationDto(
            content = PlaylistType.entries.map { type ->
                ContentSectionDto(type.name.lowercase(), playlists.values.filter { it.type == type }
                    .flatMap { it.trackIds }.distinct().map { trackDto(tracks.getValue(it)) })
            }.filter { it.tracks.isNotEmpty() },
            playlists = playlists.values.map { ConfigurationPlaylistDto(it.id.toLong(), it.name, it.type.name.lowercase(), it.image, it.trackIds.toList()) },
            schedule = listOf(ScheduleDto(1, "Основное", today.toString(), today.dayOfWeek.name, today.dayOfWeek.value, listOf(
                SchedulePeriodDto(startTimeStr = "00:00", endTimeStr = "00:00", name = "Весь день", contentVolume = 80, adsVolume = 100, shuffle = false,
                    musicPlaylistId = firstActive(PlaylistType.MUSIC), videoPlaylistId = firstActive(PlaylistType.VIDEO), photoPlaylistId = firstActive(PlaylistType.PHOTO)),
            ))),
            ads = listOf(AdDto(ad.path.substringAfterLast('/'), false, "12:00", listOf(AdTrackDto(today.toString(), ad.id)))),
            domains = listOf(domain),
        )
        if (content != lastConfiguration) {
            lastConfiguration = content
            configurationVersion++
        }
        return configurationVersion to content
    }

    companion object {
        /** A fifth of a second of a quiet tone: 44.1 kHz, 16-bit mono PCM in a WAV file. */
        fun wav(hz: Double): ByteArray {
            val size = 8820 * 2
            val out = ByteBuffer.allocate(44 + size).order(ByteOrder.LITTLE_ENDIAN)
                .put("RIFF".toByteArray()).putInt(36 + size).put("WAVEfmt ".toByteArray())
                .putInt(16).putShort(1).putShort(1).putInt(44100).putInt(88200).putShort(2).putShort(16)
                .put("data".toByteArray()).putInt(size)
            repeat(8820) { out.putShort((3000 * sin(2 * Math.PI * hz * it / 44100)).toInt().toShort()) }
            return out.array()
        }

        /** A 320 by 200 picture in one colour, as PNG. */
        fun png(): ByteArray {
            val image = BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB)
            image.createGraphics().run { color = Color(0x2E7D5B); fillRect(0, 0, 320, 200); dispose() }
            return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
        }
    }
}
