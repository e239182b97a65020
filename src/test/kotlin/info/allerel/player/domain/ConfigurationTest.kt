/*
 * Drives ConfigurationUpdater and ConfigRefresher against an ApiStub through the appModule wiring.
 * Each test signs up for a token, then updates or processes a configuration. It checks what lands
 * in the storage folder and preferences, or which ConfigEvent sequence the refresher emits. The
 * updater and the refresher share one ConfigRepository, so a configuration the updater stores is
 * what refresh serves. The scope, wiring and stub are torn down after each test, in that order.
 */
package info.allerel.player.domain

import info.allerel.player.models.AccessResult
import info.allerel.player.models.ApiResult
import info.allerel.player.models.ApiResult.ApiError
import info.allerel.player.models.ConfigEvent
import info.allerel.player.models.FileType
import info.allerel.player.models.LikeRequest
import info.allerel.player.remote.ApiWiring
import info.allerel.player.stubs.ApiStub
import java.io.File
import java.time.Duration
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.util.Properties
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart.UNDISPATCHED
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

/** The playback configuration: its update against the API stand-in, its storage, and its refresh and timers. */
class ConfigurationTest {
    private val stub = ApiStub().start()
    private val wiring = ApiWiring(stub.baseUrl)
    private val api: RemoteApi = wiring.koin.get()
    private val repository = ConfigRepository()
    private val preferences = AppPreferences(wiring.session)
    /**
     * The refresher's timers run in this scope. stop() cancels it, so no timer outlives the test.
     */
    private val scope = CoroutineScope(Dispatchers.Default)
    /**
     * The file the updater writes. Tests delete it, or put a folder in its place, to see or to
     * block the save.
     */
    private val stored = File(wiring.home, "configuration.json")

    @AfterTest
    fun stop() {
        scope.cancel()
        wiring.close()
        stub.stop()
    }

    /**
     * remote lets a test swap in a wrapped RemoteApi while the repository and preferences stay the
     * same.
     */
    private fun updater(remote: RemoteApi = api) = ConfigurationUpdater(
        RemoteConfigApi(remote), repository, preferences,
        ContentSynchronizer(repository, wiring.koin.get(), wiring.koin.get(), wiring.koin.get()), wiring.koin.get(),
    )

    private fun refresher() = ConfigRefresher("main", repository, scope, ContentLoader(repository), updater(), preferences, wiring.koin.get())

    /**
     * The stub returns a pair whose second item is the token. Storing it in the session lets the
     * later calls authenticate.
     */
    private suspend fun signUp(): String = (api.signUp("1", "2") as ApiResult.Success).data.second.also { wiring.session.signedIn = it }

    @Test
    fun updateStoresTheConfigurationItsFilesDomainAndVersion() = runBlocking {
        val token = signUp()
        assertEquals(AccessResult.Success(Unit), updater().updateConfiguration("main"))
        // A new AppPreferences reads what a restart would.
        assertEquals(stub.state.configuration(token).first, AppPreferences(wiring.session).getVersion())
        // The domain is read straight from preferences.properties and must equal the stub's base
        // URL.
        val domain = Properties().apply { File(wiring.home, "preferences.properties").reader().use { load(it) } }.getProperty("domain")
        assertEquals(stub.baseUrl, domain)
        val saved = repository.stored().getValue("main")
        // The tracks are flattened across playlists in order, and each playlist keeps its own ids:
        // the first holds 1 and 2.
        assertEquals(listOf(1L, 2L, 3L, 5L), saved.tracks.map { it.id })
        assertEquals(listOf(listOf(1L, 2L), listOf(3L), listOf(5L)), saved.playlists.map { it.tracks })
        assertEquals("Весь день", saved.schedules.single().periodName)
        assertEquals(100L to FileType.AUDIO, saved.ads.single().let { it.adTrackId to it.type })
        // Track files are downloaded into the storage folder as track-<id>.wav, byte for byte.
        assertContentEquals(stub.state.tracks.getValue(3).bytes, File(wiring.home, "track-3.wav").readBytes())
        assertEquals(FileType.IMAGE, saved.tracks.last().fileType)
    }

    @Test
    fun updateEndsEarlyAndKeepsTheVersionOnEqualVersionsApiErrorsAndAFailedSave() = runBlocking {
        signUp()
        val updater = updater()
        updater.updateConfiguration("main")
        val version = preferences.getVersion()
        // Deleting the stored file shows whether the next update saves again.
        stored.delete()
        assertEquals(AccessResult.Success(Unit), updater.updateConfiguration("main"))
        assertFalse(stored.exists(), "equal versions: nothing is downloaded or saved")

        api.getLikeStatus(LikeRequest.LIKE, 2) // the configuration moves on
        // The session ends between the version and the configuration.
        val endsSession = object : RemoteApi by api {
            override suspend fun getConfigurationVersion(sessionId: String, timestamp: String) =
                api.getConfigurationVersion(sessionId, timestamp).also { stub.state.tokens.clear() }
        }
        val unknown = ApiError.fromCode(ApiError.UNKNOWN_TOKEN)
        assertEquals(unknown, assertIs<AccessResult.Error>(updater(endsSession).updateConfiguration("main")).error)
        // With the tokens still cleared, the plain updater fails with the same error.
        assertEquals(unknown, assertIs<AccessResult.Error>(updater.updateConfiguration("main")).error)

        signUp()
        stored.mkdir() // the configuration cannot be written
        // A directory at the configuration's path makes the write fail, which must surface as a
        // Storage error.
        assertIs<AccessResult.Error.Storage>(updater.updateConfiguration("main"))
        // None of the failed updates changes the version stored by the first update.
        assertEquals(version, preferences.getVersion())
    }

    @Test
    fun refreshGivesTheConfigurationOfThisMoment() = runBlocking {
        signUp()
        updater().updateConfiguration("main")
        val refresher = refresher()
        // Started undispatched, so collection has begun before refresh() is called.
        val event = async(start = UNDISPATCHED) { refresher.configEvents.first() }
        refresher.refresh()
        val updated = assertIs<ConfigEvent.ConfigUpdated>(withTimeout(5_000) { event.await() })
        refresher.stop()
        // A plain refresh carries no slot.
        assertNull(updated.slot)
        // These are the tracks of the configuration for this moment, by name, in the expected
        // order.
        assertEquals(listOf("Утренний кофе", "Полдень", "Витрина"), updated.config.tracks.map { it.name })
        assertEquals(listOf(100L), updated.config.slots().single().ads.map { it.adTrackId })
        val midnight = LocalDate.now().plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
        // The stub's period runs to the end of the day, so periodEnd is the next local midnight.
        assertEquals(midnight, updated.config.periodEnd())
    }

    @Test
    fun timersFlushSlotsInTurnAndEndPeriodsWithAForcedRefresh() = runBlocking {
        // The periods below must end today: in the day's last seconds, wait for the next day.
        LocalTime.now().let { if (it > LocalTime.of(23, 59, 50)) delay(Duration.between(it, LocalTime.MAX).toMillis() + 1_000) }
        val base = stub.state.configuration(signUp()).second
        // t0 is the next whole second, so at(n) is n seconds later. With t0 at 10:00:01, at(3) is
        // "10:00:04"; a time on a whole minute prints as HH:mm.
        val t0 = LocalTime.now().withNano(0).plusSeconds(1)
        fun at(seconds: Long) = t0.plusSeconds(seconds).toString()
        fun period(start: String, end: String) = base.schedule[0].periods[0].copy(startTimeStr = start, endTimeStr = end)
        // Two periods: midnight to at(3), then a one-second period from at(3) to at(4). Three ads
        // start at at(1), at(2) and at(3).
        val config = base.copy(
            schedule = listOf(base.schedule[0].copy(periods = listOf(period("00:00", at(3)), period(at(3), at(4))))),
            ads = listOf(1L, 2, 3).map { base.ads[0].copy(startTimeStr = at(it)) },
        )
        // The configuration is handed over directly instead of being fetched; true reports that it
        // was taken.
        assertTrue(updater().processConfiguration("main", config))
        val refresher = refresher()
        // Five events are expected: the first update, two slot flushes, the forced refresh when
        // the periods change over, and NoConfig after the last period ends.
        val events = async(start = UNDISPATCHED) { refresher.configEvents.take(5).toList() }
        refresher.refresh()
        val (first, slot1, slot2, second, none) = withTimeout(10_000) { events.await() }

        val morning = assertIs<ConfigEvent.ConfigUpdated>(first)
        // The first period has no slot on a plain refresh, and it ends at at(3).
        assertEquals(null to at(3), morning.slot to morning.config.item.endStr)
        // The ads at at(1) and at(2) fall in the first period; the one at at(3) belongs to the
        // second.
        val (ad1, ad2) = morning.config.slots()
        assertEquals(listOf(ConfigEvent.SlotFlushed(ad1), ConfigEvent.SlotFlushed(ad2)), listOf(slot1, slot2))
        // The period's end: a forced refresh, whose slot is the one due at its start.
        val next = assertIs<ConfigEvent.ConfigUpdated>(second)
        assertEquals(at(3), next.config.item.startStr)
        assertEquals(next.config.slots().single(), next.slot)
        // After the last period no schedule item covers the moment.
        assertEquals(ConfigEvent.NoConfig, none)
        // fetchConfigs(false) must give both periods' configurations in order.
        assertEquals(listOf(morning.config, next.config), refresher.fetchConfigs(false))
        refresher.stop()
    }
}
