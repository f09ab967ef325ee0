// Stand-in for the IntelliJ Platform: the tree behind a hierarchy browser.
package com.intellij.ide.hierarchy

import com.intellij.openapi.project.Project

abstract class HierarchyTreeStructure(
    protected val myProject: Project,
    val baseDescriptor: HierarchyNodeDescriptor,
) {
    /** The top of the tree: the farthest parent of the base descriptor. */
    val rootElement: HierarchyNodeDescriptor
        get() = generateSequence(baseDescriptor) { it.parentDescriptor }.last()

    protected abstract fun buildChildren(descriptor: HierarchyNodeDescriptor): Array<out Any>

    /** Children of [element], built once and then kept in the descriptor (as the tree does when it expands a node). */
    fun getChildElements(element: Any): Array<out Any> {
        val descriptor = element as HierarchyNodeDescriptor
        val children = descriptor.cachedChildren ?: buildChildren(descriptor).also { descriptor.cachedChildren = it }
        children.forEach { (it as? HierarchyNodeDescriptor)?.update() }
        return children
    }
}
