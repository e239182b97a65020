/*
 * Checks that a child namespace keeps its parent's scope parts and takes its own label, and that
 * the root namespace is named by RootName.
 */
package app.naming

import kotlin.test.Test
import kotlin.test.assertEquals

class NamespaceTest {
    @Test
    fun childKeepsScopeWithNewLabelAndRootIsNamedByRootName() {
        val scope = Scopes.of(listOf(Defaults.scope(), Scope(listOf("app"))))
        val child = Namespace(scope, "parent").child("leaf")

        assertEquals("leaf", child.getName())
        assertEquals(listOf("default", "app"), child.scope().parts)
        assertEquals(RootName.value(), Namespace.RootNamespace.getName())
        assertEquals("sub", Namespace.RootNamespace.child("sub").getName())
    }
}
