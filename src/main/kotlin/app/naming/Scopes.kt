package app.naming

object Scopes {
    // One scope holding the parts of all the given scopes, in order
    fun of(scopes: List<Scope>): Scope = Scope(scopes.flatMap { it.parts })
}
