/*
 * Gives the fixed string "root" as the root name's value.
 */
package app.naming

object RootName {
    fun value(): String = "root"
}
