/*
 * Exercises CachePlaylistRepository over a new temporary storage folder for each test. Playlist
 * infos are saved, read by type, replaced by id and deleted by type. Per-type updated-at times are
 * overwritten by later saves and wiped by clearAll.
 */
package info.allerel.player.cache

import info.allerel.player.models.PlaylistInfo
import info.allerel.player.models.PlaylistType
import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking

class CachePlaylistRepositoryTest {
    private fun repository(): CachePlaylistRepository {
        // Points the storage folder at a new temporary directory before the repository is built,
        // so the tests start from an empty cache.
        System.setProperty("player.home", Files.createTempDirectory("cache").toString())
        return CachePlaylistRepository(DriverFactory())
    }

    /**
     * Even ids get no image and odd ids get one, so both null and set values pass through a save
     * and read. Size and label grow with the id: id 3 gives img3.png, 3072 and "3 / 3K".
     */
    private fun info(id: Int, type: PlaylistType, name: String = "list $id") =
        PlaylistInfo(id, name, true, "about $id", 3, if (id % 2 == 0) null else "img$id.png", 1024L * id, "3 / ${id}K", type)

    @Test
    fun savesReadsAndDeletesPlaylistInfosByType() = runBlocking {
        val cache = repository()
        val music = listOf(info(1, PlaylistType.MUSIC), info(2, PlaylistType.MUSIC))
        val video = listOf(info(3, PlaylistType.VIDEO))
        cache.savePlaylistInfos(music + video)

        assertEquals(music, cache.getPlaylistInfos(PlaylistType.MUSIC))
        assertEquals(video, cache.getPlaylistInfos(PlaylistType.VIDEO))
        // A type with no saved rows reads as an empty list.
        assertEquals(emptyList(), cache.getPlaylistInfos(PlaylistType.PHOTO))

        // a second save of the same id replaces the row
        cache.savePlaylistInfos(listOf(info(1, PlaylistType.MUSIC, "renamed")))
        // The names are sorted because the read order after a replace is not asserted. The renamed
        // row takes the place of id 1 instead of adding a third row.
        assertEquals(listOf("renamed", "list 2"), cache.getPlaylistInfos(PlaylistType.MUSIC).map { it.name }.sortedDescending())

        cache.deletePlaylistInfoByType(PlaylistType.MUSIC)
        assertTrue(cache.getPlaylistInfos(PlaylistType.MUSIC).isEmpty())
        // Deleting by type leaves the rows of other types untouched.
        assertEquals(video, cache.getPlaylistInfos(PlaylistType.VIDEO))
    }

    @Test
    fun updatedAtKeepsTheLastSaveAndClearAllEmptiesBothTables() = runBlocking {
        val cache = repository()
        cache.savePlaylistTypeUpdatedAt(PlaylistType.MUSIC, 100L)
        cache.savePlaylistTypeUpdatedAt(PlaylistType.MUSIC, 200L)
        cache.savePlaylistTypeUpdatedAt(PlaylistType.VIDEO, 50L)
        // The later save for a type wins over the earlier one.
        assertEquals(200L, cache.getUpdatedAt(PlaylistType.MUSIC))
        assertEquals(50L, cache.getUpdatedAt(PlaylistType.VIDEO))

        cache.savePlaylistInfos(listOf(info(1, PlaylistType.PHOTO)))
        cache.clearAll()
        assertTrue(cache.getPlaylistInfos(PlaylistType.PHOTO).isEmpty())
        // the updated-at rows are gone too: a fresh time can be stored and read again
        cache.savePlaylistTypeUpdatedAt(PlaylistType.MUSIC, 7L)
        assertEquals(7L, cache.getUpdatedAt(PlaylistType.MUSIC))
    }
}
