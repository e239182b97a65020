package info.allerel.player.domain

/**
 * Where errors that the user should hear of go: an event bus the UI listens to.
 */
interface ErrorReporter {
    fun emit(event: Int)

    /** A reported error reaches listeners as the [ERROR_REPORTED] event. */
    fun report(message: String) = emit(ERROR_REPORTED)

    companion object {
        const val ERROR_REPORTED = 1
    }
}
