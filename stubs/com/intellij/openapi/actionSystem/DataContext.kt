// Stand-in for the IntelliJ Platform: the data context of an action (editor, file, project ... by key).
package com.intellij.openapi.actionSystem

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile

fun interface DataContext {
    fun getData(dataId: String): Any?
}

class DataKey<T> private constructor(val name: String) {
    @Suppress("UNCHECKED_CAST")
    fun getData(dataContext: DataContext): T? = dataContext.getData(name) as T?

    companion object {
        @JvmStatic
        fun <T> create(name: String): DataKey<T> = DataKey(name)
    }
}

object CommonDataKeys {
    @JvmField val PROJECT: DataKey<Project> = DataKey.create("project")
    @JvmField val EDITOR: DataKey<Editor> = DataKey.create("editor")
    @JvmField val VIRTUAL_FILE: DataKey<VirtualFile> = DataKey.create("virtualFile")
    @JvmField val PSI_FILE: DataKey<PsiFile> = DataKey.create("psi.File")
}

/** A data context holding the values put into it. */
class SimpleDataContext private constructor(private val values: Map<String, Any?>) : DataContext {
    override fun getData(dataId: String): Any? = values[dataId]

    class Builder internal constructor() {
        private val values = HashMap<String, Any?>()
        fun <T> add(key: DataKey<T>, value: T?): Builder = apply { values[key.name] = value }
        fun build(): DataContext = SimpleDataContext(values.toMap())
    }

    companion object {
        @JvmStatic
        fun builder(): Builder = Builder()

        /** The editor's context: its project, editor, file and PSI file. */
        @JvmStatic
        fun forEditor(editor: Editor): DataContext = builder()
            .add(CommonDataKeys.PROJECT, editor.project)
            .add(CommonDataKeys.EDITOR, editor)
            .add(CommonDataKeys.VIRTUAL_FILE, editor.virtualFile)
            .add(CommonDataKeys.PSI_FILE, editor.project?.let { com.intellij.psi.PsiManager.getInstance(it).findFile(editor.virtualFile) })
            .build()
    }
}
