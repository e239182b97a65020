package info.allerel.player.models

import info.allerel.player.utils.Clock
import kotlinx.serialization.Serializable

// The playback configuration as it is stored: playlists, schedule items and ads (tracks are Track).

/** A playlist of the configuration and the ids of its tracks. */
@Serializable
data class Playlist(val type: ContentType, val id: Long, val image: String?, val name: String, val tracks: List<Long>)

/**
 * One period of a schedule day: [start] and [end] are epoch milliseconds (the end excluded), and the
 * playlists it plays.
 */
@Serializable
data class ContentItem(
    val id: Long,
    val scheduleName: String,
    val date: String,
    val dayOfWeek: String,
    val dayOfWeekId: Int,
    val periodName: String,
    val startStr: String,
    val endStr: String,
    val start: Long,
    val end: Long,
    val contentVolume: Int,
    val adsVolume: Int,
    val shuffle: Boolean,
    val musicPlaylistId: Long?,
    val videoPlaylistId: Long?,
    val photoPlaylistId: Long?,
)

/** An ad track to play at [startEpoch] (epoch milliseconds). */
@Serializable
data class AdItem(
    val name: String,
    val interruptContent: Boolean,
    val startTimeStr: String,
    val date: String,
    val startEpoch: Long,
    val adTrackId: Long,
    val type: FileType,
)

/** The ads that start at one moment. */
data class AdSlot(val startEpoch: Long, val ads: List<AdItem>) {
    fun time(): Long = startEpoch
}

/**
 * What a schedule item plays: the item, the tracks of its playlists and its ad slots in time order.
 */
data class RemoteConfig(val item: ContentItem, val tracks: List<Track>, val adSlots: List<AdSlot>) {
    fun slots(): List<AdSlot> = adSlots

    fun periodEnd(): Long = item.end

    /** The time of the latest slot that has begun by now; null when none has. */
    fun activeSlotTime(): Long? = adSlots.lastOrNull { it.time() <= Clock.now() }?.time()
}

/** What the configuration refresher tells its listeners. */
sealed class ConfigEvent {
    /** No schedule item covers this moment. */
    data object NoConfig : ConfigEvent()

    /** The configuration to play now; [slot] is an ad slot that is due at once. */
    data class ConfigUpdated(val config: RemoteConfig, val slot: AdSlot?) : ConfigEvent()

    /** The ads of [slot] are due. */
    data class SlotFlushed(val slot: AdSlot) : ConfigEvent()
}
