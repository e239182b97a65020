package app.naming

open class Namespace(scope: Scope, private val label: String): Base(scope) {
    fun child(childLabel: String): Namespace {
        // The child reuses this namespace's scope; only the label differs.
        return Namespace(scope(), childLabel)
    }

    open fun getName(): String {
        return label
    }

    // Root of the hierarchy: empty label, name supplied by RootName
    companion object RootNamespace : Namespace(Scopes.of(listOf(Defaults.scope())), "") {
        /**
         * The root's empty label is never returned.
         */
        override fun getName(): String {
            return RootName.value()
        }
    }
}
