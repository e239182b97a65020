package info.allerel.player.domain

import info.allerel.player.models.AdItem
import info.allerel.player.models.ContentItem
import info.allerel.player.models.Playlist
import info.allerel.player.models.Track
import info.allerel.player.utils.AppStorage
import java.io.File
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * The stored playback configurations, one per key, kept as JSON in `configuration.json` in the
 * storage folder, so they outlive a restart as the stored version (AppPreferences) does.
 */
class ConfigRepository {
    /** The configuration stored under one key. */
    @Serializable
    data class Stored(val tracks: List<Track>, val playlists: List<Playlist>, val schedules: List<ContentItem>, val ads: List<AdItem>)

    /** A schedule item of the configuration stored under [key]. */
    data class Item(val key: String, val content: ContentItem)

    private val file get() = File(AppStorage.directoryPath(), "configuration.json")

    // What the file holds, read once and kept in step by save
    private var cache: Map<String, Stored>? = null

    /** Replaces the configuration under [key]; throws when it cannot be written. */
    @Synchronized
    fun save(key: String, tracks: List<Track>, playlists: List<Playlist>, schedules: List<ContentItem>, ads: List<AdItem>) {
        val all = stored() + (key to Stored(tracks, playlists, schedules, ads))
        file.writeText(Json.encodeToString(all))
        cache = all
    }

    /** The item of [sourceId]'s schedule that covers the moment [now] (epoch milliseconds). */
    fun findItem(sourceId: String, now: Long): Item? = getItems(sourceId).firstOrNull { now >= it.content.start && now < it.content.end }

    fun getItems(sourceId: String): List<Item> = stored()[sourceId]?.schedules.orEmpty().map { Item(sourceId, it) }

    @Synchronized
    fun stored(): Map<String, Stored> = cache
        ?: (file.takeIf { it.isFile }?.let { Json.decodeFromString<Map<String, Stored>>(it.readText()) } ?: emptyMap()).also { cache = it }
}
