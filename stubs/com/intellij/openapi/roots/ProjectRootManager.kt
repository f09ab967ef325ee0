// Stand-in for the IntelliJ Platform: the project's content roots (the project's folder at first) and listeners of their changes.
package com.intellij.openapi.roots

import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.messages.Topic
import java.util.concurrent.CopyOnWriteArrayList

class ModuleRootEvent(val project: Project)

interface ModuleRootListener {
    fun beforeRootsChange(event: ModuleRootEvent) {}
    fun rootsChanged(event: ModuleRootEvent) {}

    companion object {
        @JvmField val TOPIC = Topic("project root changes", ModuleRootListener::class.java)
    }
}

class ProjectRootManager private constructor(private val project: Project) {
    /**
     * Seeds the roots with the project folder only; the platform reads content roots from the
     * project's modules.
     */
    private val roots = CopyOnWriteArrayList(listOfNotNull(project.baseDir))
    val contentRoots: Array<VirtualFile> get() = roots.toTypedArray()

    fun changeContentRoots(change: (MutableList<VirtualFile>) -> Unit) = runWriteAction {
        val publisher = project.messageBus.syncPublisher(ModuleRootListener.TOPIC)
        publisher.beforeRootsChange(ModuleRootEvent(project))
        change(roots)
        publisher.rootsChanged(ModuleRootEvent(project))
    }

    companion object {
        @JvmStatic fun getInstance(project: Project): ProjectRootManager = project.getService(ProjectRootManager::class.java)
    }
}
