package info.allerel.player.models

/**
 * An entry of a playlist, known by its id. Open, so that the state of one playlist's content can be
 * one (MediaContent then retries by reloading that id).
 */
open class PlaylistItem(val id: Long)
