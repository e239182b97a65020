package info.allerel.player.cache

import app.cash.sqldelight.ColumnAdapter
import info.allerel.player.models.PlaylistType

// The column adapters of the playlist_info table
object PlaylistInfoRecord {
    class Adapter(val typeAdapter: ColumnAdapter<PlaylistType, String>)
}
