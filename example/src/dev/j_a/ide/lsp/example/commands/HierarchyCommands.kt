package dev.j_a.ide.lsp.example.commands

import com.intellij.ide.hierarchy.*
import com.intellij.openapi.actionSystem.SimpleDataContext
import com.intellij.openapi.application.readAction
import com.intellij.openapi.extensions.ExtensionPointName
import dev.j_a.ide.lsp.example.Command
import dev.j_a.ide.lsp.example.ExampleContext
import dev.j_a.ide.lsp.features.hierarchy.LanguageServerHierarchyNodeDescriptor

/**
 * `callees` / `supertypes` [depth]: the hierarchy that the provider registered in plugin.xml opens at the
 * offset, printed as a tree (name and detail, then file:line; `*` marks the base node).
 */
internal val hierarchyCommands: Map<String, Command> = mapOf(
    "callees" to { c -> printHierarchy(c, "com.intellij.callHierarchyProvider") },
    "supertypes" to { c -> printHierarchy(c, "com.intellij.typeHierarchyProvider") },
)

private suspend fun printHierarchy(c: ExampleContext, extensionPoint: String) {
    val dataContext = SimpleDataContext.forEditor(c.editor)
    val (provider, target) = ExtensionPointName.create<HierarchyProvider>(extensionPoint).extensionList
        .firstNotNullOfOrNull { p -> readAction { p.getTarget(dataContext) }?.let { p to it } } ?: return println("no hierarchy at offset ${c.offset}")
    val browser = provider.createHierarchyBrowser(target) as HierarchyBrowserBaseEx
    provider.browserActivated(browser)
    val structure = browser.treeStructure ?: return println("the server gave no hierarchy item")
    println("${browser.currentViewType} of '${target.text}':")
    fun printNode(node: HierarchyNodeDescriptor, depth: Int) {
        val item = (node as LanguageServerHierarchyNodeDescriptor).item
        println("  ".repeat(depth + 1) + node.highlightedText + "  (" + item.uri.substringAfterLast('/') + ":" + (item.range.start.line + 1) + ")" + if (node.isBase) " *" else "")
        if (depth < (c.args.firstOrNull()?.toIntOrNull() ?: 2)) structure.getChildElements(node).forEach { printNode(it as HierarchyNodeDescriptor, depth + 1) }
    }
    printNode(structure.rootElement, 0)
}
