package dev.j_a.ide.lsp.hierarchy

import com.intellij.ide.hierarchy.HierarchyBrowserBaseEx
import com.intellij.ide.hierarchy.HierarchyNodeDescriptor
import com.intellij.ide.hierarchy.HierarchyProvider
import com.intellij.ide.hierarchy.HierarchyTreeStructure
import com.intellij.ide.hierarchy.TypeHierarchyBrowserBase
import com.intellij.openapi.actionSystem.SimpleDataContext
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.extensions.ExtensionPointName
import dev.j_a.ide.lsp.features.hierarchy.LanguageServerHierarchyNodeDescriptor
import dev.j_a.ide.lsp.testFramework.LspTestProject
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.nio.file.Files

class HierarchyTest {
    /** Opens [path] with the caret on [word] and the hierarchy the provider of [extensionPoint] shows there. */
    private fun LspTestProject.hierarchy(path: String, server: String, word: String, extensionPoint: String, view: String? = null): HierarchyTreeStructure {
        val offset = Files.readString(root.resolve(path)).indexOf(word)
        val file = openInEditor(path, offset)
        awaitOpened(awaitServer(file, server), file)
        val provider = ExtensionPointName.create<HierarchyProvider>(extensionPoint).extensionList.single()
        val target = runReadAction { provider.getTarget(SimpleDataContext.forEditor(editor(file))) }!!
        val browser = provider.createHierarchyBrowser(target) as HierarchyBrowserBaseEx
        if (view == null) provider.browserActivated(browser) else browser.changeView(view)
        return browser.treeStructure!!
    }

    private fun HierarchyTreeStructure.children(node: Any) =
        getChildElements(node).map { it as LanguageServerHierarchyNodeDescriptor }

    private val HierarchyNodeDescriptor.name get() = highlightedText.substringBefore(' ')

    @Test
    fun `the call hierarchy lists the functions that a Python function calls, from pyright`() = LspTestProject().use { test ->
        val tree = test.hierarchy("hier_calls.py", "pyright", "compute", "com.intellij.callHierarchyProvider")
        val root = tree.rootElement as LanguageServerHierarchyNodeDescriptor
        assertEquals("compute", root.name)
        assertTrue(root.isBase)
        val callees = tree.children(root)
        assertEquals(listOf("double", "report", "str"), callees.map { it.name }.sorted())
        val double = callees.first { it.name == "double" }
        assertTrue(double.item.uri.endsWith("hier_calls.py"))
        assertEquals(0, double.item.range.start.line)
        // a callee's element finds its file lazily, at the item's range
        assertEquals("double", runReadAction { double.psiElement!!.text })
        assertEquals(listOf("print"), tree.children(callees.first { it.name == "report" }).map { it.name }.distinct())
    }

    @Test
    fun `the supertypes of a C++ class come from clangd, each with its own supertypes`() = LspTestProject().use { test ->
        val tree = test.hierarchy("hier_shapes.cpp", "clangd", "Square :", "com.intellij.typeHierarchyProvider")
        val root = tree.rootElement
        assertEquals("Square", root.name)
        val supertypes = tree.children(root)
        assertEquals(listOf("Polygon", "Named"), supertypes.map { it.name })
        assertEquals(listOf("Shape"), tree.children(supertypes[0]).map { it.name })
        assertEquals(emptyList<String>(), tree.children(supertypes[1]).map { it.name })
    }

    @Test
    fun `the type view shows the class below the chain of its first supertypes`() = LspTestProject().use { test ->
        val tree = test.hierarchy("hier_shapes.cpp", "clangd", "Square :", "com.intellij.typeHierarchyProvider",
            TypeHierarchyBrowserBase.TYPE_HIERARCHY_TYPE)
        val chain = generateSequence(tree.rootElement) { tree.getChildElements(it).singleOrNull() as HierarchyNodeDescriptor? }.toList()
        assertEquals(listOf("Shape", "Polygon", "Square"), chain.map { it.name })
        assertEquals(listOf(false, false, true), chain.map { it.isBase })
    }
}
