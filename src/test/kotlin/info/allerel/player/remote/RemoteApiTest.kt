/*
 * Calls each RemoteApi method through the appModule wiring against an ApiStub, checking the
 * results and the stub's recorded state. It covers sign-up, sign-in by code and logout; playlists;
 * configuration version, likes and the certificate; playback objects and search; device info and
 * app versions; and TrackPlayer's download. Failures come back as ApiResult values from
 * ApiError.fromCode and are compared by equality. signUp stores the returned token in the
 * TestSession that the wired API reads, and a new stub and wiring are built for each test and
 * closed after it.
 */
package info.allerel.player.remote

import info.allerel.player.ApiConfig
import info.allerel.player.domain.AppVersionReporter
import info.allerel.player.domain.RemoteApi
import info.allerel.player.domain.TrackPlayer
import info.allerel.player.models.ApiResult
import info.allerel.player.models.ApiResult.ApiError
import info.allerel.player.models.AppVersionsDto
import info.allerel.player.models.LikeRequest
import info.allerel.player.models.LikeStatus
import info.allerel.player.models.PlaylistType
import info.allerel.player.models.Track
import info.allerel.player.stubs.ApiStub
import java.io.File
import java.time.LocalDate
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking

/** Each public call of RemoteApi, as appModule joins it, against the API stand-in. */
class RemoteApiTest {
    private val stub = ApiStub().start()
    private val wiring = ApiWiring(stub.baseUrl)
    private val api: RemoteApi = wiring.koin.get()
    private val done = ApiResult.Success(Unit)

    @AfterTest
    fun stop() {
        wiring.close()
        stub.stop()
    }

    /**
     * Unwraps a Success, or fails with the result's text so that the error shows in the test
     * report.
     */
    private fun <T> ApiResult<T>.data(): T = assertIs<ApiResult.Success<T>>(this, toString()).data

    private suspend fun signUp(type: String = "1", style: String = "2"): String =
        api.signUp(type, style).data().second.also { wiring.session.signedIn = it }

    @Test
    fun serversSignUpSignInAndLogout() = runBlocking {
        // getServers returns the servers together with settings, among them a 15-minute update
        // interval.
        val (servers, settings) = api.getServers().data()
        assertEquals(listOf("Основной", "Резервный"), servers.map { it.name })
        assertEquals(15, settings.updateIntervalMinutes)
        val types = api.getBusinessTypes().data()
        val styles = api.getMusicStyles().data()
        assertEquals(listOf("Кафе", "Магазин", "Салон"), types.map { it.name })
        // signUp returns the object and its token; the operator name joins the chosen type and
        // style.
        val (obj, signedUp) = api.signUp(types[0].id, styles[1].id).data()
        assertEquals("Кафе · Джаз", obj.objVisInfoViewer.operatorName)
        // An unknown business type id gives NOT_FOUND.
        assertEquals(ApiError.fromCode(ApiError.NOT_FOUND), api.signUp("9", styles[0].id))

        val sessionId = api.sendConfirmationCode("+70000000000").data()
        // sentCodes is keyed by session id, and the second item is the code that was sent.
        val code = stub.state.sentCodes.getValue(sessionId).second
        // Picks a code that surely differs from the real one.
        val wrong = if (code == "1111") "2222" else "1111"
        assertEquals(ApiError.fromCode(ApiError.WRONG_CODE), api.confirmCode("+70000000000", wrong, sessionId))
        wiring.session.signedIn = api.confirmCode("+70000000000", code, sessionId).data()

        // A token logs out only once, and the second try gives UNKNOWN_TOKEN. The earlier sign-up
        // token still logs out on its own.
        assertEquals(done, api.logout())
        assertEquals(ApiError.fromCode(ApiError.UNKNOWN_TOKEN), api.logout())
        wiring.session.signedIn = signedUp
        assertEquals(done, api.logout())
    }

    @Test
    fun playlistsAreAddedUpdatedGivenTracksAndDeleted() = runBlocking {
        signUp()
        val music = api.getPlaylistsByType(PlaylistType.MUSIC).data()
        assertEquals(listOf("Утро" to 2, "Вечер" to 1), music.map { it.name to it.tracksCount })
        // Adds a copy of a music playlist retyped as VIDEO, so the video list then holds that one
        // playlist alone.
        assertEquals(done, api.addPlaylist(music[0].copy(name = "День", type = PlaylistType.VIDEO)))
        val added = api.getPlaylistsByType(PlaylistType.VIDEO).data().single()
        assertEquals(done, api.updatePlaylist(added.copy(name = "Полдень")))
        val evening = api.getPlaylistItems(music[1]).data()
        assertEquals(listOf("Вечерний блюз"), evening.map { it.name })
        // Tracks are added to a playlist by its id as a string.
        assertEquals(done, api.addTracksToPlaylist(added.id.toString(), evening))

        val updated = api.getPlaylistsByType(PlaylistType.VIDEO).data().single()
        // Both the rename and the added track show: one track, id 3.
        assertEquals("Полдень" to 1, updated.name to updated.tracksCount)
        assertEquals(listOf(3L), api.getPlaylistItems(updated).data().map { it.id })
        assertEquals(done, api.deletePlaylist(added.id.toLong()))
        assertEquals(emptyList(), api.getPlaylistsByType(PlaylistType.VIDEO).data())
        // Deleting the same playlist again gives NOT_FOUND.
        assertEquals(ApiError.fromCode(ApiError.NOT_FOUND), api.deletePlaylist(added.id.toLong()))
    }

    @Test
    fun configurationVersionMovesWithLikesAndCertificate() = runBlocking {
        val token = signUp()
        val version = api.getConfigurationVersion(token).data()
        val config = api.getConfiguration(token).data()
        assertEquals(listOf(1L, 2L, 3L, 5L), config.content.flatMap { it.tracks }.map { it.id })
        assertEquals(1L, config.schedule.single().periods.single().musicPlaylistId)
        assertEquals(listOf(100L), config.ads.single().tracks.map { it.trackId })
        // The version stays the same while nothing changes.
        assertEquals(version, api.getConfigurationVersion(token).data())

        // A like marks the track with liked 1 and raises the version.
        assertEquals(ApiResult.Success(LikeStatus.LIKED), api.getLikeStatus(LikeRequest.LIKE, 2))
        assertEquals(1, api.getConfiguration(token).data().content.flatMap { it.tracks }.single { it.id == 2L }.liked)
        assertTrue(api.getConfigurationVersion(token).data() > version)
        // removeLikedTracks takes track ids, and the status returns to NONE.
        assertEquals(done, api.removeLikedTracks(listOf(2)))
        assertEquals(ApiResult.Success(LikeStatus.NONE), api.getLikeStatus(LikeRequest.STATUS, 2))

        // The certificate URL is built on the stub's base URL for the signed-up object.
        assertEquals("${stub.baseUrl}/files/certificate-obj-1.pdf", api.getCertificateUrl(token).data())
        // An unknown token is refused on the version call as well.
        assertEquals(ApiError.fromCode(ApiError.UNKNOWN_TOKEN), api.getConfigurationVersion("nobody"))
    }

    @Test
    fun playbackObjectsAndSearch() = runBlocking {
        // Two sign-ups with different type and style make two playback objects, obj-1 and obj-2.
        signUp("1", "2")
        signUp("2", "3")
        val all = api.getPlaybackObjects("", "").data()
        assertEquals(listOf("obj-1", "obj-2"), all.map { it.objectId })
        // otd is today's date in ISO form.
        assertEquals(LocalDate.now().toString(), all[0].otd)
        // The search term matches only the second object.
        assertEquals(listOf("obj-2"), api.searchTracks("Лаунж", "").data().map { it.objectId })
    }

    @Test
    fun deviceInfoAndAppVersionsAreStoredAndReported() = runBlocking {
        // The reporter's outcome is read from log.txt, which ApiWiring's unconfined logger writes
        // at once.
        val reporter = wiring.koin.get<AppVersionReporter>()
        reporter.sendAppVersion()
        assertTrue("Успешная отправка версии приложения" in wiring.log())
        val device = stub.state.devices.getValue("device-1")
        assertEquals("Test model", device.model)
        // platformInfo begins with the app version from AppConfig, followed by os=.
        assertTrue(device.platformInfo.startsWith("app=1.2.0;os="))
        assertEquals(done, api.saveDeviceInfo("device-2", "Other", ApiConfig("0.9.0")))
        // After both saves, latest is 1.2.0 and minimal is 0.9.0.
        assertEquals(AppVersionsDto(latest = "1.2.0", minimal = "0.9.0"), api.getAppVersion().data())

        // With the stub down, the failure is logged as a NetworkError instead of being thrown.
        stub.stop()
        reporter.sendAppVersion()
        assertTrue("Ошибка отправки версии приложения: NetworkError" in wiring.log())
    }

    @Test
    fun trackPlayerFetchesTheFileOnceAndPlaysIt() = runBlocking {
        signUp()
        val item = api.getPlaylistItems(api.getPlaylistsByType(PlaylistType.MUSIC).data()[0]).data()[0]
        // The file name is the last segment of the path.
        val track = Track(item.id, item.name, item.path, item.path.substringAfterLast('/'))
        val player = wiring.koin.get<TrackPlayer>()

        // play downloads the file into the storage folder under its file name.
        assertTrue(player.play(track).isSuccess)
        assertContentEquals(stub.state.tracks.getValue(item.id).bytes, File(wiring.home, track.fileName).readBytes())
        // A path the stub does not have makes play fail.
        assertTrue(player.play(track.copy(path = "files/none.wav", fileName = "none.wav")).isFailure)
        // With the stub stopped, the track still plays from the file already saved, so it is
        // fetched only once.
        stub.stop()
        assertTrue(player.play(track).isSuccess)
    }
}
