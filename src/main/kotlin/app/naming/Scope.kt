package app.naming

/**
 * The context a namespace belongs to, as the ordered list of its parts.
 */
data class Scope(val parts: List<String>)
