package info.allerel.player.models

import kotlinx.serialization.Serializable

// The bodies the API client sends.

@Serializable
data class LoginPasswordDto(val login: String, val password: String)

@Serializable
data class LoginPasswordCodeDto(val email: String, val password: String, val code: String)

/** The ids of the liked tracks to remove. */
@Serializable
data class SendMusicStylesDto(val ids: List<Long>)

/** The id of the playlist to delete. */
@Serializable
data class SendBusinessTypeDto(val id: Long)

@Serializable
data class SendPhoneNumberDto(val phone: String)

@Serializable
data class SendSignUpDto(val businessTypeId: String, val musicStyleId: String)

@Serializable
data class SendLikeActionDto(val action: String, val trackId: Long)

@Serializable
data class PlaylistItemDto(val id: Long)
