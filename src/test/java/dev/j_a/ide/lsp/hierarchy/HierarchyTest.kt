/*
 * Builds call and type hierarchy browsers from the plugin's hierarchy providers and walks their
 * tree structures, whose nodes come from language servers. browser opens a file at a word, asks
 * the provider for its target, creates the browser and activates it, which fills the tree.
 * children casts each child to the language server node descriptor. name takes the node's text up
 * to the first space.
 */
package dev.j_a.ide.lsp.hierarchy

import com.intellij.ide.hierarchy.*
import com.intellij.openapi.actionSystem.SimpleDataContext
import com.intellij.openapi.application.runReadAction
import dev.j_a.ide.lsp.features.hierarchy.LanguageServerHierarchyNodeDescriptor
import dev.j_a.ide.lsp.testFramework.*
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class HierarchyTest {
    /** Opens [path] with the caret on [word] and the browser the provider of [extensionPoint] opens there. */
    private fun LspTestProject.browser(path: String, server: String, word: String, extensionPoint: String): HierarchyBrowserBaseEx {
        // The caret goes to the first occurrence of word.
        val file = openWith(path, server, text(path).indexOf(word))
        val provider = ep<HierarchyProvider>(extensionPoint).single()
        // The target is looked up under a read action. The !! and the cast fail if the provider
        // finds no target or builds a different browser.
        return (provider.createHierarchyBrowser(runReadAction { provider.getTarget(SimpleDataContext.forEditor(editor(file))) }!!) as HierarchyBrowserBaseEx)
            .also { provider.browserActivated(it) }
    }

    private fun HierarchyTreeStructure.children(node: Any) = getChildElements(node).map { it as LanguageServerHierarchyNodeDescriptor }

    /**
     * Keeps the text up to the first space, or the whole text if it has none.
     */
    private val HierarchyNodeDescriptor.name get() = highlightedText.substringBefore(' ')

    @Test
    fun `the call hierarchy lists the functions that a Python function calls, from pyright`() = LspTestProject().use { test ->
        val tree = test.browser("hier_calls.py", "pyright", "compute", "callHierarchyProvider").treeStructure!!
        val root = tree.rootElement
        assertEquals("compute", root.name)
        assertTrue(root.isBase)
        val callees = tree.children(root)
        // Sorted, so the check does not depend on the order of the server's answer.
        assertEquals(listOf("double", "report", "str"), callees.map { it.name }.sorted())
        // a callee's element finds its file lazily, at the item's range
        assertEquals("double", runReadAction { callees.first { it.name == "double" }.psiElement!!.text })
        // distinct() lets several calls to print count as one callee.
        assertEquals(listOf("print"), tree.children(callees.first { it.name == "report" }).map { it.name }.distinct())
    }

    @Test
    fun `clangd gives the supertypes of a C++ class, each with its own, and the type view shows the chain of first supertypes`() = LspTestProject().use { test ->
        val browser = test.browser("hier_shapes.cpp", "clangd", "Square :", "typeHierarchyProvider")
        val tree = browser.treeStructure!!
        assertEquals("Square", tree.rootElement.name)
        val supertypes = tree.children(tree.rootElement)
        // Not sorted: the order the server gives is part of what is checked.
        assertEquals(listOf("Polygon", "Named"), supertypes.map { it.name })
        assertEquals(listOf("Shape"), tree.children(supertypes[0]).map { it.name })
        browser.changeView(TypeHierarchyBrowserBase.TYPE_HIERARCHY_TYPE)
        // Read again after changeView, since the view change gives a different tree structure.
        val typeTree = browser.treeStructure!!
        // Follows the only child from each node and stops at a node with no children or several
        // children.
        val chain = generateSequence(typeTree.rootElement) { typeTree.getChildElements(it).singleOrNull() as HierarchyNodeDescriptor? }.toList()
        assertEquals(listOf("Shape", "Polygon", "Square"), chain.map { it.name })
        // Only the class the browser was opened on is marked as the base.
        assertEquals(listOf(false, false, true), chain.map { it.isBase })
    }
}
