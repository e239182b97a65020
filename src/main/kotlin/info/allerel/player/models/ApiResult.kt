package info.allerel.player.models

/**
 * The outcome of one API call: its data, or the error it ended with. Covariant, so an error is a
 * result of every data type.
 */
sealed class ApiResult<out T> {
    data class Success<out T>(val data: T) : ApiResult<T>()

    sealed class ApiError : ApiResult<Nothing>() {
        /** The text that goes to the log or the error reporter. */
        abstract val message: String

        /** Whether the error goes to the error reporter; only errors the service names by code can. */
        open fun shouldReport(): Boolean = false

        /** The service answered with a status other than 200. */
        data class HttpError(val code: Int) : ApiError() {
            override val message: String get() = "HTTP $code"
        }

        data class NetworkError(override val message: String) : ApiError()

        /** The body was empty or could not be read as the expected shape. */
        data class EmptyError(override val message: String = "Empty or unreadable response") : ApiError()

        /** Any other failure; [code] is the service's error code when it named one (-1: none given). */
        data class UnknownError(override val message: String, val code: Int? = null) : ApiError() {
            // A wrong confirmation code is the user's slip, not a fault to report.
            override fun shouldReport(): Boolean = code != null && code != WRONG_CODE
        }

        companion object {
            // The error codes the service sends with success=false (those Strings.ResourceKeys.selectKeyPair names).
            const val UNKNOWN_TOKEN = 401001
            const val WRONG_CODE = 403001
            const val NOT_FOUND = 404000
            const val INVALID_REQUEST = 400000

            fun fromCode(code: Int): ApiError {
                val text = when (code) {
                    UNKNOWN_TOKEN -> "Unknown or ended session"
                    WRONG_CODE -> "Wrong confirmation code"
                    NOT_FOUND -> "Not found"
                    INVALID_REQUEST -> "Invalid request"
                    else -> "Service error"
                }
                return UnknownError("$text (code $code)", code)
            }
        }
    }
}
