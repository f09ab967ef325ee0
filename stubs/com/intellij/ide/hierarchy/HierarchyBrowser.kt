// Stand-in for the IntelliJ Platform: hierarchy browsers and their providers.
package com.intellij.ide.hierarchy

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement

interface HierarchyBrowser

interface HierarchyProvider {
    fun getTarget(dataContext: DataContext): PsiElement?
    fun createHierarchyBrowser(target: PsiElement): HierarchyBrowser
    fun browserActivated(hierarchyBrowser: HierarchyBrowser)
}

abstract class HierarchyBrowserBaseEx(val myProject: Project, private val element: PsiElement) : HierarchyBrowser {
    var currentViewType: String? = null
    var treeStructure: HierarchyTreeStructure? = null

    protected abstract fun createHierarchyTreeStructure(type: String, psiElement: PsiElement): HierarchyTreeStructure?

    fun changeView(typeName: String) {
        currentViewType = typeName
        // Only builds the structure and updates its root and base nodes. IntelliJ also rebuilds
        // and shows the tree for the new view.
        treeStructure = createHierarchyTreeStructure(typeName, element)?.also { it.rootElement.update(); it.baseDescriptor.update() }
    }
}

abstract class CallHierarchyBrowserBase(project: Project, method: PsiElement) : HierarchyBrowserBaseEx(project, method) {
    companion object {
        const val CALLEE_TYPE = "Callees"
    }
}

abstract class TypeHierarchyBrowserBase(project: Project, element: PsiElement) : HierarchyBrowserBaseEx(project, element) {
    companion object {
        const val TYPE_HIERARCHY_TYPE = "Class"
        const val SUPERTYPES_HIERARCHY_TYPE = "Supertypes"
    }
}
