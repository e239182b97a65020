package info.allerel.player.models

/**
 * The outcome of a step of the playback configuration: its value, or the error it ended with.
 * Covariant, so an error is a result of every value type.
 */
sealed class AccessResult<out T> {
    data class Success<out T>(val value: T) : AccessResult<T>()

    /** [error] is what went wrong: the API's error, or a text. */
    open class Error(val error: Any) : AccessResult<Nothing>() {
        /** The configuration could not be stored. */
        class Storage : Error("Ошибка сохранения конфигурации")
    }

    /** An access check that answers whether the step is allowed. */
    class Allowed(private val value: Boolean) : AccessResult<Nothing>() {
        fun allowed(): Boolean = value
    }
}
