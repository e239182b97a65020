package info.allerel.player.models

// What the API calls return, as the program uses it.

data class Server(val name: String, val url: String)

data class ServerConfig(val requestTimeoutMillis: Long, val updateIntervalMinutes: Int)

data class BusinessType(val id: String, val name: String)

data class MusicStyle(val id: String, val name: String)

data class ObjectVisInfo(val operatorCode: String, val operatorName: String)

/** A place the player plays for (a business's point), as the service lists it. */
data class PlaybackObject(val objectId: String, val objVisInfoViewer: ObjectVisInfo, val otd: String?)

/** A track of a playlist; as a [PlaylistItem] it can be added to another playlist. */
class PlaybackItem(id: Long, val name: String, val author: String, val path: String, val fileSizeBytes: Long) :
    PlaylistItem(id)

enum class LikeStatus {
    LIKED, DISLIKED, NONE;

    companion object {
        /** The service's number: 1 liked, -1 disliked, anything else neither. */
        fun from(value: Int): LikeStatus = when (value) {
            1 -> LIKED
            -1 -> DISLIKED
            else -> NONE
        }
    }
}

/** What a like request does to a track; STATUS only reads it. */
enum class LikeRequest(val action: String) {
    LIKE("like"),
    DISLIKE("dislike"),
    STATUS("status"),
}
