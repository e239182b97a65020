package info.allerel.player.models

import info.allerel.player.Strings
import info.allerel.player.ui.TrackSource
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * A playable track: [path] is where its file is served (a URL, or a path on the API's host) and
 * [fileName] the name it is stored under in the storage folder. The other fields are what the
 * playback configuration tells of it.
 */
@Serializable
data class Track(
    val id: Long,
    val name: String,
    val path: String,
    val fileName: String,
    val extension: String = "",
    // The player's and the settings screen's forms (the constructors at the end) also give these.
    val author: String = "",
    val image: String? = null,
    val md5: String = "",
    val contentType: ContentType = ContentType.MUSIC,
    val fileType: FileType = FileType.AUDIO,
    val fileSizeBytes: Long = 0L,
    val shopId: Long = 0L,
    val isUserTrack: Boolean = false,
    val liked: LikeStatus = LikeStatus.NONE,
    val offline: Boolean = false,
    val album: String = "",
    val select: Boolean = false,
    val source: TrackSource? = null,
    @Transient val strings: Strings? = null,
) {
    /** A track the player shows from its four texts, [select]ed, from [source]. */
    constructor(title: String, artist: String, album: String, path: String, select: Boolean, source: TrackSource) :
        this(id = 0, name = title, path = path, fileName = "", author = artist, album = album, select = select, source = source)

    /** A track from its media texts, with the [strings] of the screen that shows it. */
    constructor(title: String, artist: String, album: String, path: String, strings: Strings) :
        this(id = 0, name = title, path = path, fileName = "", author = artist, album = album, strings = strings)
}
