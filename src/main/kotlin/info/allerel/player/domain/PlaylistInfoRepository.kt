/*
 * Suspending storage of playlist infos kept per playlist type. Each type has its own last-updated
 * time, and one call clears everything.
 */
package info.allerel.player.domain

import info.allerel.player.models.PlaylistInfo
import info.allerel.player.models.PlaylistType

interface PlaylistInfoRepository {
    suspend fun savePlaylistInfos(list: List<PlaylistInfo>)

    suspend fun getPlaylistInfos(type: PlaylistType): List<PlaylistInfo>

    suspend fun deletePlaylistInfoByType(type: PlaylistType)

    suspend fun savePlaylistTypeUpdatedAt(type: PlaylistType, updatedAt: Long)

    suspend fun getUpdatedAt(type: PlaylistType): Long

    suspend fun clearAll()
}
