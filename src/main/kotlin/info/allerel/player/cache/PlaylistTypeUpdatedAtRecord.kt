package info.allerel.player.cache

import app.cash.sqldelight.ColumnAdapter
import info.allerel.player.models.PlaylistType

// The column adapters of the playlist_type_updated_at table
object PlaylistTypeUpdatedAtRecord {
    class Adapter(val typeAdapter: ColumnAdapter<PlaylistType, String>)
}
