package info.allerel.player.models

import kotlinx.serialization.Serializable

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
)
