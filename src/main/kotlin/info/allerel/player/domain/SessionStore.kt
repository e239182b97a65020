package info.allerel.player.domain

/**
 * The signed-in session as stored on this device: what the API client sends with its calls.
 */
interface SessionStore {
    /** The session token; null before sign-in. */
    fun getToken(): String?

    /** The API version segment of the URLs. */
    fun getVersion(): String?

    /** The time limit of the longer requests (a playlist's new tracks); null for none. */
    fun getRequestTimeout(): Long?
}
