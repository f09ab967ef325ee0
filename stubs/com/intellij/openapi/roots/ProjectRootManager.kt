// Stand-in for the IntelliJ Platform: the project's content roots (the project's folder at first).
package com.intellij.openapi.roots

import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.util.concurrent.CopyOnWriteArrayList

class ProjectRootManager private constructor(private val project: Project) {
    private val roots = CopyOnWriteArrayList<VirtualFile>(listOfNotNull(project.baseDir))

    val contentRoots: Array<VirtualFile> get() = roots.toTypedArray()

    /** Changes the content roots in a write action, telling the [ModuleRootListener]s before and after (stand-in's own). */
    fun changeContentRoots(change: (MutableList<VirtualFile>) -> Unit) = runWriteAction {
        val publisher = project.messageBus.syncPublisher(ModuleRootListener.TOPIC)
        publisher.beforeRootsChange(ModuleRootEvent(project))
        change(roots)
        publisher.rootsChanged(ModuleRootEvent(project))
    }

    companion object {
        @JvmStatic
        fun getInstance(project: Project): ProjectRootManager = project.getService(ProjectRootManager::class.java)
    }
}
