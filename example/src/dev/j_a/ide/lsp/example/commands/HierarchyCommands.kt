/*
 * Prints the call or type hierarchy at the offset as an indented tree. It takes the first provider
 * of the given extension point that finds a target, creates that provider's browser, and walks the
 * browser's tree structure from its root. The depth limit comes from the first argument and
 * defaults to 2.
 */
package dev.j_a.ide.lsp.example.commands

import com.intellij.ide.hierarchy.*
import com.intellij.openapi.actionSystem.SimpleDataContext
import com.intellij.openapi.application.readAction
import dev.j_a.ide.lsp.example.*
import dev.j_a.ide.lsp.features.hierarchy.LanguageServerHierarchyNodeDescriptor

/** `callees` / `supertypes` [depth]: the hierarchy at the offset as a tree (`*` marks the base node). */
internal val hierarchyCommands: Map<String, Command> = mapOf(
    "callees" to command { printHierarchy("callHierarchyProvider") },
    "supertypes" to command { printHierarchy("typeHierarchyProvider") },
)

private suspend fun ExampleContext.printHierarchy(extensionPoint: String) {
    val dataContext = SimpleDataContext.forEditor(editor)
    // The first provider that returns a non-null target, computed under a read action, is used
    // together with that target.
    val (provider, target) = ep<HierarchyProvider>(extensionPoint).firstNotNullOfOrNull { p -> readAction { p.getTarget(dataContext) }?.let { p to it } }
        ?: return println("no hierarchy at offset $offset")
    val browser = provider.createHierarchyBrowser(target) as HierarchyBrowserBaseEx
    // The browser is activated before its tree structure is read.
    provider.browserActivated(browser)
    // A null tree structure means that the server returned no item for the target.
    val structure = browser.treeStructure ?: return println("the server gave no hierarchy item")
    println("${browser.currentViewType} of '${target.text}':")
    fun printNode(node: HierarchyNodeDescriptor, depth: Int) {
        val item = (node as LanguageServerHierarchyNodeDescriptor).item
        // Each level is indented by two spaces. The file name is the URI after its last '/', and
        // the line is 1-based.
        println("  ".repeat(depth + 1) + node.highlightedText + "  (" + item.uri.substringAfterLast('/') + ":" + (item.range.start.line + 1) + ")" + if (node.isBase) " *" else "")
        // Children are expanded only while the depth is below the limit, so the default of 2
        // prints depths 0, 1 and 2. A non-integer argument falls back to 2.
        if (depth < (args.firstOrNull()?.toIntOrNull() ?: 2)) structure.getChildElements(node).forEach { printNode(it as HierarchyNodeDescriptor, depth + 1) }
    }
    printNode(structure.rootElement, 0)
}
