package info.allerel.player.models

import kotlinx.serialization.Serializable

/**
 * The envelope of every reply: the payload's fields stand beside these two in the same object.
 */
@Serializable
data class ResponseDto(
    val success: Boolean,
    val errorCode: Int? = null,
)
