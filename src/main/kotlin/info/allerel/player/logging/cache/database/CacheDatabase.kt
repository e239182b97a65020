/*
 * Sets up the playlist cache. The query holder is built from the driver and two column adapters,
 * and the schema object creates the database's tables. On a fresh database, create runs two CREATE
 * TABLE statements. One table holds each playlist's summary, and the other holds one update time
 * per playlist type. The schema is at version 1, and its migrate runs no statement.
 */
package info.allerel.player.logging.cache.database

import app.cash.sqldelight.db.AfterVersion
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import info.allerel.player.cache.PlaylistInfoQueries
import info.allerel.player.cache.PlaylistInfoRecord
import info.allerel.player.cache.PlaylistTypeUpdatedAtRecord

/**
 * The playlist cache database. A second row with the same playlist id, or the same type, replaces
 * the first (ON CONFLICT REPLACE), so saving again updates.
 */
class CacheDatabase(
    driver: SqlDriver,
    playlistInfoAdapter: PlaylistInfoRecord.Adapter,
    playlistTypeUpdatedAtAdapter: PlaylistTypeUpdatedAtRecord.Adapter,
) {
    /**
     * Built once for each database instance from the same driver. Both adapters are passed on to
     * the queries, which convert the columns of playlist_info and playlist_type_updated_at to
     * record fields.
     */
    val playlistInfoQueries = PlaylistInfoQueries(driver, playlistInfoAdapter, playlistTypeUpdatedAtAdapter)

    companion object {
        val schema: SqlSchema<QueryResult.Value<Unit>> = object : SqlSchema<QueryResult.Value<Unit>> {
            override val version: Long = 1

            // Each statement is run with a null identifier and 0 bound parameters. It is plain DDL
            // text, executed once at creation.
            override fun create(driver: SqlDriver): QueryResult.Value<Unit> {
                // The columns mirror PlaylistInfo. is_active keeps the boolean as an INTEGER, and
                // image is the only nullable column. count_and_size stores PlaylistMapper's
                // ready-made text, such as "12 · 3.5 MB", so it is not recomputed on read.
                driver.execute(
                    null,
                    """
                    |CREATE TABLE playlist_info(
                    |    id INTEGER NOT NULL PRIMARY KEY ON CONFLICT REPLACE,
                    |    name TEXT NOT NULL,
                    |    is_active INTEGER NOT NULL,
                    |    description TEXT NOT NULL,
                    |    tracks_count INTEGER NOT NULL,
                    |    image TEXT,
                    |    content_size_bytes INTEGER NOT NULL,
                    |    count_and_size TEXT NOT NULL,
                    |    type TEXT NOT NULL
                    |)
                    """.trimMargin(),
                    0,
                )
                // type is the key, so writing a type's time again replaces its row. There is at
                // most one updated_at per type.
                driver.execute(
                    null,
                    """
                    |CREATE TABLE playlist_type_updated_at(
                    |    type TEXT NOT NULL PRIMARY KEY ON CONFLICT REPLACE,
                    |    updated_at INTEGER NOT NULL
                    |)
                    """.trimMargin(),
                    0,
                )
                return QueryResult.Unit
            }

            override fun migrate(
                driver: SqlDriver,
                oldVersion: Long,
                newVersion: Long,
                vararg callbacks: AfterVersion,
            ): QueryResult.Value<Unit> = QueryResult.Unit
        }
    }
}
