package info.allerel.player

import info.allerel.player.Strings.ResourceKeys

/** The program's root: the services the player's state takes its texts from. */
object AppRoot {
    /** Each text is a string resource, read with getString. */
    object Services {
        val store = LoadingTrackTexts
        val repository = TrackFieldTexts
    }
}

/** The texts a track shows while it loads, beside the one the loader passes. */
object LoadingTrackTexts {
    fun title() = ResourceKeys.playerLoading

    fun album() = ResourceKeys.playerPlaylist

    fun path() = ResourceKeys.playerNoContent
}

/** The texts of a track's fields, shown until a track gives its own. */
object TrackFieldTexts {
    fun title() = ResourceKeys.playerTrack

    fun artist() = ResourceKeys.playerArtist

    fun album() = ResourceKeys.playerPlaylist

    fun path() = ResourceKeys.playerNoContent
}
