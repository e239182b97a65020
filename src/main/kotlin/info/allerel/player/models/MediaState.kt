package info.allerel.player.models

/**
 * A list screen's state: loading, an error (title to message), or its items. An interface, so the
 * state of one playlist's content can also be that PlaylistItem.
 */
interface MediaState<T> {
    val isLoading: Boolean
    val error: Pair<String?, String?>?
    val items: List<T>
}

/** What a list screen asks of its navigation. */
sealed interface NavigationEvents {
    data object Retry : NavigationEvents
    data object Refresh : NavigationEvents
}

/** What a playlist's screen asks for. */
sealed interface PlaylistEvents {
    /** Load the playlist [id] again. */
    data class Reload(val id: Long) : PlaylistEvents
}
