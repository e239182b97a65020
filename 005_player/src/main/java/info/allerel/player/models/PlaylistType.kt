package info.allerel.player.models

/**
 * The kind of content a playlist holds; the cache stores it by name.
 */
enum class PlaylistType {
    MUSIC,
    VIDEO,
    PHOTO,
}
