package info.allerel.player.models

/**
 * A playable track: [path] is where its file is served (a URL, or a path on the API's host) and
 * [fileName] the name it is stored under in the storage folder.
 */
data class Track(
    val id: Long,
    val name: String,
    val path: String,
    val fileName: String,
)
