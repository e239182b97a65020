/*
 * These are the reply payloads, decoded by the HttpClient's Json with ignoreUnknownKeys. The
 * envelope's success and errorCode keys are therefore skipped here, and any field with a default
 * may be missing from the reply. The mappers then turn each payload into its model.
 */
package info.allerel.player.models

import kotlinx.serialization.Serializable

// The payloads the API client reads beside the envelope's success flag.

@Serializable
data class ServerDto(val name: String, val url: String)

/**
 * toSettings turns this into ServerConfig unchanged.
 */
@Serializable
data class ServerSettingsDto(val requestTimeoutMillis: Long, val updateIntervalMinutes: Int)

@Serializable
data class ServersResultDto(val servers: List<ServerDto>, val settings: ServerSettingsDto)

@Serializable
data class ObjVisInfoDto(val operatorCode: String, val operatorName: String)

/**
 * otd defaults to null when the reply leaves it out, matching the nullable PlaybackObject.otd.
 */
@Serializable
data class PlaybackObjectDto(val objectId: String, val objVisInfoViewer: ObjVisInfoDto, val otd: String? = null)

/**
 * Every field has a default, so a reply that has only the envelope still decodes. An absent
 * objectList is empty, while an absent objects is null.
 */
@Serializable
data class AuthResultDto(
    val objectList: List<PlaybackObjectDto> = emptyList(),
    val otd: String? = null,
    val objects: List<PlaybackObjectDto>? = null,
)

@Serializable
data class RequestTokenDto(val token: String)

@Serializable
data class ConfirmationCodeDto(val code: String)

@Serializable
data class SignUpResultDto(val playbackObject: PlaybackObjectDto, val token: String)

@Serializable
data class BusinessTypeDto(val id: String, val name: String)

@Serializable
data class ListBusinessTypeDto(val types: List<BusinessTypeDto>)

@Serializable
data class MusicStyleDto(val id: String, val name: String)

@Serializable
data class ListMusicStylesDto(val styles: List<MusicStyleDto>)

@Serializable
data class VersionResponseDto(val version: Long)

@Serializable
data class ResponseConfigurationDto(val configuration: ConfigurationDto)

@Serializable
data class CertificateDto(val url: String)

/**
 * No type comes with a playlist, so PlaylistMapper takes it from the request. Here the id is an
 * Int, like PlaylistInfo.id.
 */
@Serializable
data class PlaylistInfoDto(
    val id: Int,
    val name: String,
    val isActive: Boolean,
    val description: String,
    val tracksCount: Int,
    val image: String? = null,
    val contentSizeBytes: Long,
)

@Serializable
data class ResponsePlaylistsInfoDto(val playlists: List<PlaylistInfoDto>)

@Serializable
data class TrackInfoDto(val id: Long, val name: String, val author: String, val path: String, val fileSizeBytes: Long)

/**
 * TrackMapper turns each entry into a PlaybackItem.
 */
@Serializable
data class ResponseListTracksInfoDto(val tracks: List<TrackInfoDto>)

/** A like status as the service sends it: 1 liked, -1 disliked, 0 neither. */
@Serializable
data class LikeActionResultDto(val likeStatus: Int)

/** The app versions the service knows: the newest, and the oldest it still serves. */
@Serializable
data class AppVersionsDto(val latest: String, val minimal: String)
