package info.allerel.player.models.configuration

import kotlinx.serialization.Serializable

/**
 * A track of the configuration. [path] is where its file is served; [liked] is 1 liked, -1 disliked,
 * 0 neither.
 */
@Serializable
data class TrackDto(
    val id: Long,
    val path: String,
    val name: String,
    val author: String,
    val image: String? = null,
    val md5: String,
    val fileSizeBytes: Long,
    val shopId: Long? = null,
    val uploadedByUser: Boolean = false,
    val liked: Int = 0,
)
