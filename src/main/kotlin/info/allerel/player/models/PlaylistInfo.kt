/*
 * A playlist's summary, shaped like the playlist_info cache row. countAndSize is PlaylistMapper's
 * text.
 */
package info.allerel.player.models

data class PlaylistInfo(
    val id: Int,
    val name: String,
    val isActive: Boolean,
    val description: String,
    val tracksCount: Int,
    val image: String?,
    val contentSizeBytes: Long,
    val countAndSize: String,
    val type: PlaylistType,
)
