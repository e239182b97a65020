/*
 * Builds a new scope each call whose single part is "default".
 */
package app.naming

object Defaults {
    fun scope(): Scope = Scope(listOf("default"))
}
