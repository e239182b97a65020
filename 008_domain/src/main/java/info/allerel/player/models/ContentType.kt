package info.allerel.player.models

/** The kind of content a configuration section or playlist holds, as the API names it ("music"...). */
enum class ContentType {
    MUSIC,
    VIDEO,
    PHOTO;

    companion object {
        /** An unknown name throws, so a configuration with one is not stored. */
        fun from(value: String): ContentType = valueOf(value.uppercase())
    }
}
