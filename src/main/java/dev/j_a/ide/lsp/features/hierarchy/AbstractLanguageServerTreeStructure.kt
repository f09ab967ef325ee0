/*
 * Subclasses supply loadChildItems, which asks the server for the items under a node.
 * buildChildren runs that call blocking but cancellable, then wraps each item in a non-base node
 * descriptor whose element is a fake PSI element created in a read action.
 */
package dev.j_a.ide.lsp.features.hierarchy

import com.intellij.ide.hierarchy.*
import com.intellij.openapi.application.readAction
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.Project
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.features.hierarchy.*

/** A hierarchy tree whose children of a node are the items that the server gives for the node's item. */
abstract class AbstractLanguageServerTreeStructure(
    project: Project,
    val configuration: LanguageServerConfiguration<*>,
    private val hierarchySupport: LanguageServerHierarchySupport,
    baseNodeDescriptor: LanguageServerHierarchyNodeDescriptor,
) : HierarchyTreeStructure(project, baseNodeDescriptor) {
    abstract suspend fun loadChildItems(item: LanguageServerHierarchyItem): List<LanguageServerHierarchyItem>

    override fun buildChildren(descriptor: HierarchyNodeDescriptor): Array<out Any> {
        // This cast assumes every node in the tree, the base included, was built as a
        // LanguageServerHierarchyNodeDescriptor.
        val parent = descriptor as LanguageServerHierarchyNodeDescriptor
        return runBlockingCancellable {
            // Each child descriptor is linked to its parent and created in its own read action,
            // because creating the fake element reads PSI.
            loadChildItems(parent.item).map { readAction { LanguageServerHierarchyNodeDescriptor(myProject, parent, false, hierarchySupport, it.createFakePsiElement(myProject, configuration), it) } }
        }.toTypedArray()
    }
}
