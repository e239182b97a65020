package info.allerel.player.models

/**
 * The kind of content a playlist holds; the cache stores it by name.
 */
enum class PlaylistType {
    MUSIC,
    VIDEO,
    PHOTO;

    companion object {
        /** The API's name of a type ("music"...); an unknown name throws, so a configuration with one is not stored. */
        fun from(value: String): PlaylistType = valueOf(value.uppercase())
    }
}
