/*
 * Stores a playlist type column as its enum constant's name, through SQLDelight's
 * EnumColumnAdapter.
 */
package info.allerel.player.cache

import app.cash.sqldelight.ColumnAdapter
import app.cash.sqldelight.EnumColumnAdapter
import info.allerel.player.models.PlaylistType

object CacheAdapters {
    fun playlistTypeAdapter(): ColumnAdapter<PlaylistType, String> = EnumColumnAdapter()
}
