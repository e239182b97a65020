package app.naming

/**
 * Holds the scope of a namespace; subclasses read it through scope().
 */
open class Base(private val scope: Scope) {
    fun scope(): Scope = scope
}
