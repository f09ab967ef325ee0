// Stand-in for the IntelliJ Platform: opening and closing projects.
package com.intellij.openapi.project

import com.intellij.ide.plugins.PluginXmlLoader
import com.intellij.openapi.fileEditor.FileEditorManager
import java.nio.file.Path
import java.util.concurrent.CopyOnWriteArrayList

class ProjectManager private constructor() {
    private val projects = CopyOnWriteArrayList<Project>()

    val openProjects: Array<Project> get() = projects.toTypedArray()

    /** Opens a project on [folder]: the plugin.xml project listeners are subscribed on its message bus. */
    fun loadAndOpenProject(folder: Path): Project {
        val project = Project(folder)
        PluginXmlLoader.subscribeProjectListeners(project)
        projects.add(project)
        return project
    }

    /** Closes the editors, then disposes the project (its services and coroutine scope). */
    fun closeAndDispose(project: Project): Boolean {
        if (!projects.remove(project)) return false
        val editors = FileEditorManager.getInstance(project)
        editors.openFiles.forEach { editors.closeFile(it) }
        project.close()
        return true
    }

    companion object {
        private val instance = ProjectManager()

        @JvmStatic
        fun getInstance(): ProjectManager = instance
    }
}
