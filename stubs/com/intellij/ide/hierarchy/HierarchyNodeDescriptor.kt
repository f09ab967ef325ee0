// Stand-in for the IntelliJ Platform: a node of a hierarchy tree.
package com.intellij.ide.hierarchy

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement

open class HierarchyNodeDescriptor(
    val project: Project,
    val parentDescriptor: HierarchyNodeDescriptor?,
    open val psiElement: PsiElement?,
    val isBase: Boolean,
) {
    /** Children once built by the tree structure, or set ahead by the code. */
    var cachedChildren: Array<out Any>? = null

    /** The text the tree shows for this node, set by [update]. */
    var highlightedText: String = ""

    /** Recomputes the presentation; returns whether it changed. */
    open fun update(): Boolean = false

    override fun toString(): String = highlightedText
}
