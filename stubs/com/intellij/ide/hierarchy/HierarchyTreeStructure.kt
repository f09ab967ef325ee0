// Stand-in for the IntelliJ Platform: the tree behind a hierarchy browser, and its nodes.
package com.intellij.ide.hierarchy

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement

abstract class HierarchyTreeStructure(protected val myProject: Project, val baseDescriptor: HierarchyNodeDescriptor) {
    val rootElement: HierarchyNodeDescriptor get() = generateSequence(baseDescriptor) { it.parentDescriptor }.last()

    protected abstract fun buildChildren(descriptor: HierarchyNodeDescriptor): Array<out Any>

    fun getChildElements(element: Any): Array<out Any> {
        val descriptor = element as HierarchyNodeDescriptor
        val children = descriptor.cachedChildren ?: buildChildren(descriptor).also { descriptor.cachedChildren = it }
        children.forEach { (it as? HierarchyNodeDescriptor)?.update() }
        return children
    }
}

open class HierarchyNodeDescriptor(
    project: Project,
    val parentDescriptor: HierarchyNodeDescriptor?,
    val psiElement: PsiElement?,
    val isBase: Boolean,
) {
    var cachedChildren: Array<out Any>? = null
    var highlightedText: String = ""

    /**
     * In this stub, update() returns false and changes nothing, so highlightedText keeps whatever
     * was set on it. The platform's hierarchy descriptors instead recompute their text and report
     * whether it changed.
     */
    open fun update(): Boolean = false

    override fun toString(): String = highlightedText
}
