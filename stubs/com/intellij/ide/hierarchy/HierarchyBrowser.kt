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

/** Thin browser: builds the tree structure of the chosen view and holds it for the viewer. */
abstract class HierarchyBrowserBaseEx(val myProject: Project, element: PsiElement) : HierarchyBrowser {
    protected val hierarchyBase: PsiElement = element
    var currentViewType: String? = null
        private set
    var treeStructure: HierarchyTreeStructure? = null
        private set

    protected abstract fun createHierarchyTreeStructure(type: String, psiElement: PsiElement): HierarchyTreeStructure?

    fun changeView(typeName: String) {
        currentViewType = typeName
        treeStructure = createHierarchyTreeStructure(typeName, hierarchyBase)
        treeStructure?.rootElement?.update()
        treeStructure?.baseDescriptor?.update()
    }
}

abstract class CallHierarchyBrowserBase(project: Project, method: PsiElement) : HierarchyBrowserBaseEx(project, method) {
    companion object {
        const val CALLEE_TYPE = "Callees"
        const val CALLER_TYPE = "Callers"
    }
}

abstract class TypeHierarchyBrowserBase(project: Project, element: PsiElement) : HierarchyBrowserBaseEx(project, element) {
    companion object {
        const val TYPE_HIERARCHY_TYPE = "Class"
        const val SUPERTYPES_HIERARCHY_TYPE = "Supertypes"
        const val SUBTYPES_HIERARCHY_TYPE = "Subtypes"
    }
}
