/*
 * Reads and writes two SQL tables: playlist_info, which holds cached playlist rows grouped by
 * playlist type, and playlist_type_updated_at, which holds a timestamp per type. The two select
 * methods return lazy query objects that bind the type and run their SQL only when executed.
 * Cursor columns are mapped by position into whatever the caller's mapper builds. Each write runs
 * through the driver, then notifies listeners of the table it touched so that their queries can
 * re-run. PlaylistType is stored as a string through adapter encode and decode calls, and each
 * table uses its own adapter in both directions.
 */
package info.allerel.player.cache

import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.ExecutableQuery
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import info.allerel.player.models.PlaylistType

class PlaylistInfoQueries(
    driver: SqlDriver,
    private val playlistInfoAdapter: PlaylistInfoRecord.Adapter,
    private val playlistTypeUpdatedAtAdapter: PlaylistTypeUpdatedAtRecord.Adapter,
) : TransacterImpl(driver) {
    fun <T : Any> selectPlaylistInfoByType(type: PlaylistType, mapper: (
        id: Long,
        name: String,
        is_active: Boolean,
        description: String,
        tracks_count: Long,
        image: String?,
        content_size_bytes: Long,
        count_and_size: String,
        type: PlaylistType,
    ) -> T): ExecutableQuery<T>{
        // Column indices 0 to 8 follow the SELECT list in SelectPlaylistInfoByType. Only image at
        // index 5 is read as nullable, so a NULL in any other column throws at its !! assertion.
        return SelectPlaylistInfoByType(type,) { cursor ->
            mapper(
                cursor.getLong(0)!!,
                cursor.getString(1)!!,
                cursor.getBoolean(2)!!,
                cursor.getString(3)!!,
                cursor.getLong(4)!!,
                cursor.getString(5),
                cursor.getLong(6)!!,
                cursor.getString(7)!!,
                playlistInfoAdapter.typeAdapter.decode(cursor.getString(8)!!)
            )
        }
    }
    /**
     * Yields one Long per matching row. The SQL has no row limit, so if a type has several rows,
     * they all come back.
     */
    fun selectUpdatedAtForPlaylistType(type: PlaylistType): ExecutableQuery<Long> = SelectUpdatedAtForPlaylistType(type) { cursor ->
        cursor.getLong(0)!!
    }

    fun insertPlaylistInfo(
        id: Long,
        name: String,
        is_active: Boolean,
        description: String,
        tracks_count: Long,
        image: String?,
        content_size_bytes: Long,
        count_and_size: String,
        type: PlaylistType,
    ): QueryResult<Long> = driver.execute(-1844163186, """
    |INSERT INTO playlist_info(
    |    id, name, is_active, description, tracks_count,
    |    image, content_size_bytes, count_and_size, type
    |) VALUES(?,?,?,?,?,?, ?, ?, ?)
    """.trimMargin(), 9) {
        // Parameters are bound in the same order as the column list. The index starts at 0 and
        // ends at 9 after nine post-increments, which matches the count of 9 passed to execute.
        var parameterIndex = 0
        bindLong(parameterIndex++, id)
        bindString(parameterIndex++, name)
        bindBoolean(parameterIndex++, is_active)
        bindString(parameterIndex++, description)
        bindLong(parameterIndex++, tracks_count)
        // A null image is bound as SQL NULL, which is why the select reads this column without an
        // assertion.
        bindString(parameterIndex++, image)
        bindLong(parameterIndex++, content_size_bytes)
        bindString(parameterIndex++, count_and_size)
        bindString(parameterIndex++, playlistInfoAdapter.typeAdapter.encode(type))
    }.also {
            // Listeners registered on playlist_info are told after the insert, so a select by type
            // that is being observed can refresh.
            notifyQueries(-1844163186) {
            emit ->
                emit("playlist_info")
        }
    }

    /**
     * Removes every row whose encoded type matches; other types are left untouched.
     */
    fun deletePlaylistInfoByType(type: PlaylistType): QueryResult<Long> = driver.execute(1323699665, """
    |DELETE FROM playlist_info
    |WHERE type = ?
    """.trimMargin(), 1) {
        bindString(0, playlistInfoAdapter.typeAdapter.encode(type))

    }.also {
            notifyQueries(1323699665) {
            emit ->
                emit("playlist_info")
        }
    }

    /**
     * There are no placeholders, so the parameter count is 0 and no binder is given.
     */
    fun deleteAllPlaylistInfo(): QueryResult<Long> = driver.execute(-843291135, """DELETE FROM playlist_info""", 0).also {
            notifyQueries(-843291135) {
            emit ->
                emit("playlist_info")
        }
    }

    fun insertPlaylistTypeUpdatedAt(type: PlaylistType, updated_at: Long): QueryResult<Long> = driver.execute(1974331989,
            """
    |INSERT INTO playlist_type_updated_at (
    |    type, updated_at
    |) VALUES (?,?)
    """.trimMargin(), 2) {
        // The type is encoded with the updated-at adapter, the same one
        // SelectUpdatedAtForPlaylistType uses, so stored and queried strings match.
        bindString(0, playlistTypeUpdatedAtAdapter.typeAdapter.encode(type))
        bindLong(1, updated_at)
    }.also {
            notifyQueries(1974331989) {
            emit ->
                emit("playlist_type_updated_at")
        }
    }

    fun deleteAllPlaylistTypeUpdatedAt(): QueryResult<Long> = driver.execute(-141407607, """DELETE FROM playlist_type_updated_at""", 0).also {
            notifyQueries(-141407607) {
            emit ->
                emit("playlist_type_updated_at")
        }
    }

    /**
     * As an inner class, it reaches the outer driver and adapter. The type is bound again on every
     * execute, so each run after a notification filters by the same type.
     */
    private inner class SelectPlaylistInfoByType<out T : Any>(
        val type: PlaylistType,
        mapper: (SqlCursor) -> T
    ) : ExecutableQuery<T>(mapper) {
        override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(
            -1103500574, """|SELECT playlist_info.id, playlist_info.name, playlist_info.is_active, playlist_info.description, playlist_info.tracks_count, playlist_info.image, playlist_info.content_size_bytes, playlist_info.count_and_size, playlist_info.type FROM playlist_info
            |WHERE type = ?""".trimMargin(), mapper, 1
        ) {
            bindString(0, playlistInfoAdapter.typeAdapter.encode(type))
        }

        override fun toString(): String = "CacheDatabase.sq:selectPlaylistInfoByType"
    }

    private inner class SelectUpdatedAtForPlaylistType<out T : Any>(
        val type: PlaylistType,
        mapper: (SqlCursor) -> T
    ) : ExecutableQuery<T>(mapper) {
        override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(
            1462403992, """|SELECT updated_at FROM playlist_type_updated_at
            |WHERE type = ?""".trimMargin(), mapper, 1
        ) {
            bindString(0, playlistTypeUpdatedAtAdapter.typeAdapter.encode(type))
        }

        override fun toString(): String = "CacheDatabase.sq:selectUpdatedAtForPlaylistType"
    }
}
