// Stand-in for the IntelliJ Platform: the data context of an action (editor, file, project ... by key).
package com.intellij.openapi.actionSystem

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.*

fun interface DataContext {
    fun getData(dataId: String): Any?
}

class DataKey<T>(val name: String) {
    @Suppress("UNCHECKED_CAST")
    fun getData(dataContext: DataContext): T? = dataContext.getData(name) as T?
}

object CommonDataKeys {
    @JvmField val PROJECT = DataKey<Project>("project")
    @JvmField val EDITOR = DataKey<Editor>("editor")
    @JvmField val VIRTUAL_FILE = DataKey<VirtualFile>("virtualFile")
    @JvmField val PSI_FILE = DataKey<PsiFile>("psi.File")
}

object SimpleDataContext {
    @JvmStatic
    fun forEditor(editor: Editor): DataContext = mapOf(
        CommonDataKeys.PROJECT.name to editor.project, CommonDataKeys.EDITOR.name to editor, CommonDataKeys.VIRTUAL_FILE.name to editor.virtualFile,
        CommonDataKeys.PSI_FILE.name to editor.project?.let { PsiManager.getInstance(it).findFile(editor.virtualFile) },
    ).let { values -> DataContext { values[it] } }
}
