/*
 * Caches playlist metadata and a last-updated timestamp for each playlist type, built on the
 * generated playlist_info queries. One queries object, made at construction from the factory's
 * driver, serves every method. Saving widens Int fields to Long for storage, and reading narrows
 * them back through playlistInfoMapper.
 */
package info.allerel.player.cache

import info.allerel.player.domain.PlaylistInfoRepository
import info.allerel.player.logging.cache.database.CacheDatabase
import info.allerel.player.models.PlaylistInfo
import info.allerel.player.models.PlaylistType

class CachePlaylistRepository(
    driverFactory: DriverFactory
) : PlaylistInfoRepository {
    /**
     * Both tables get adapters built from the same playlistTypeAdapter, so a type is encoded the
     * same way by the insert and by the select of each table.
     */
    private val queries = CacheDatabase(
        driver = driverFactory.createDriver(CacheDatabase.schema, "cache.db"),
        playlistInfoAdapter = PlaylistInfoRecord.Adapter(CacheAdapters.playlistTypeAdapter()),
        playlistTypeUpdatedAtAdapter = PlaylistTypeUpdatedAtRecord.Adapter(CacheAdapters.playlistTypeAdapter())
    ).playlistInfoQueries

    override suspend fun savePlaylistInfos(list: List<PlaylistInfo>) {
        // The inserts commit all or none. With noEnclosing = false, a call made inside an outer
        // transaction joins that transaction instead of failing. An empty list inserts nothing.
        queries.transaction(noEnclosing = false) {
            list.forEach {
                queries.insertPlaylistInfo(
                    it.id.toLong(),
                    it.name,
                    it.isActive,
                    it.description,
                    it.tracksCount.toLong(),
                    it.image,
                    it.contentSizeBytes,
                    it.countAndSize,
                    it.type
                )
            }
        }
    }

    override suspend fun getPlaylistInfos(type: PlaylistType): List<PlaylistInfo> {
        // Returns an empty list when no rows have this type.
        return queries.selectPlaylistInfoByType(type, ::playlistInfoMapper).executeAsList()
    }

    override suspend fun deletePlaylistInfoByType(type: PlaylistType) {
        // Only playlist_info rows are removed, so the stored timestamp for this type stays until
        // clearAll.
        queries.deletePlaylistInfoByType(type)
    }

    override suspend fun savePlaylistTypeUpdatedAt(type: PlaylistType, updatedAt: Long) {
        queries.insertPlaylistTypeUpdatedAt(type, updatedAt)
    }

    override suspend fun getUpdatedAt(type: PlaylistType): Long {
        // executeAsOne throws when the type has no stored timestamp or has more than one row.
        return queries.selectUpdatedAtForPlaylistType(type).executeAsOne()
    }

    override suspend fun clearAll() {
        // Clearing both tables together means that if the second delete fails, the first is rolled
        // back.
        queries.transaction {
            queries.deleteAllPlaylistInfo()
            queries.deleteAllPlaylistTypeUpdatedAt()
        }
    }

    private fun playlistInfoMapper(
        id: Long,
        name: String,
        isActive: Boolean,
        description: String,
        tracksCount: Long,
        image: String?,
        contentSizeBytes: Long,
        countAndSize: String,
        type: PlaylistType,
    ): PlaylistInfo {
        // id and tracksCount are narrowed with toInt, which keeps only the low 32 bits if a stored
        // value is outside Int range.
        return PlaylistInfo(
            id.toInt(), name, isActive, description, tracksCount.toInt(), image, contentSizeBytes, countAndSize, type
        )
    }
}
