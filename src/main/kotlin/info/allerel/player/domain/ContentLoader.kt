package info.allerel.player.domain

import info.allerel.player.models.AdSlot
import info.allerel.player.models.RemoteConfig
import info.allerel.player.network.Request
import java.util.concurrent.ConcurrentHashMap

/**
 * Makes what a schedule item plays out of the stored configuration: the tracks of its playlists and
 * its ad slots. A load that may operate only when the stored configuration was updated, and is not
 * forced, gives the item's last result while that configuration is unchanged.
 */
class ContentLoader(private val repository: ConfigRepository) {
    private val loaded = ConcurrentHashMap<ConfigRepository.Item, Pair<ConfigRepository.Stored, RemoteConfig>>()

    fun load(item: ConfigRepository.Item, operateOnlyIfRemoteConfigUpdated: Boolean, request: Request, force: Boolean = false): RemoteConfig {
        val stored = repository.stored().getValue(item.key)
        val last = loaded[item]
        if (operateOnlyIfRemoteConfigUpdated && !force && last != null && last.first == stored) return last.second
        val content = item.content
        val tracks = stored.tracks.associateBy { it.id }
        val playing = listOfNotNull(content.musicPlaylistId, content.videoPlaylistId, content.photoPlaylistId)
            .mapNotNull { id -> stored.playlists.firstOrNull { it.id == id } }
            .flatMap { it.tracks }.mapNotNull { tracks[it] }
        val slots = stored.ads.filter { it.startEpoch >= content.start && it.startEpoch < content.end }
            .groupBy { it.startEpoch }.toSortedMap().map { (time, ads) -> AdSlot(time, ads) }
        return RemoteConfig(content, playing, slots).also { loaded[item] = stored to it }
    }
}
