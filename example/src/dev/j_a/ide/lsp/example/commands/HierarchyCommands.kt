package dev.j_a.ide.lsp.example.commands

import com.intellij.ide.hierarchy.HierarchyBrowserBaseEx
import com.intellij.ide.hierarchy.HierarchyNodeDescriptor
import com.intellij.ide.hierarchy.HierarchyProvider
import com.intellij.ide.hierarchy.HierarchyTreeStructure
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
    "callees" to { context -> printHierarchy(context, "com.intellij.callHierarchyProvider") },
    "supertypes" to { context -> printHierarchy(context, "com.intellij.typeHierarchyProvider") },
)

private suspend fun printHierarchy(context: ExampleContext, extensionPoint: String) {
    val dataContext = SimpleDataContext.forEditor(context.editor)
    val providers = ExtensionPointName.create<HierarchyProvider>(extensionPoint).extensionList
    val (provider, target) = providers.firstNotNullOfOrNull { p -> readAction { p.getTarget(dataContext) }?.let { p to it } }
        ?: return println("no hierarchy at offset ${context.offset}")
    val browser = provider.createHierarchyBrowser(target)
    provider.browserActivated(browser)
    val structure = (browser as HierarchyBrowserBaseEx).treeStructure ?: return println("the server gave no hierarchy item")
    println("${browser.currentViewType} of '${target.text}':")
    printNode(structure, structure.rootElement, 0, context.args.firstOrNull()?.toIntOrNull() ?: 2)
}

private fun printNode(structure: HierarchyTreeStructure, node: HierarchyNodeDescriptor, depth: Int, maxDepth: Int) {
    val item = (node as LanguageServerHierarchyNodeDescriptor).item
    val place = item.uri.substringAfterLast('/') + ":" + (item.range.start.line + 1)
    println("  ".repeat(depth + 1) + node.highlightedText + "  (" + place + ")" + if (node.isBase) " *" else "")
    if (depth < maxDepth) structure.getChildElements(node).forEach { printNode(structure, it as HierarchyNodeDescriptor, depth + 1, maxDepth) }
}
