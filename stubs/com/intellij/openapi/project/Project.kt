// Stand-in for the IntelliJ Platform: projects (a base folder, services, message bus), opening and closing them.
package com.intellij.openapi.project

import com.intellij.ide.plugins.PluginXmlLoader
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.*
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.*
import com.intellij.util.messages.MessageBus
import kotlinx.coroutines.*
import java.nio.file.Path
import java.util.concurrent.CopyOnWriteArrayList

interface DumbAware

class Project internal constructor(folder: Path) : Disposable {
    val basePath: String = folder.toAbsolutePath().normalize().toString()
    val name: String = folder.fileName?.toString() ?: basePath
    val messageBus = MessageBus(ApplicationManager.getApplication().messageBus)
    private val coroutineScope = CoroutineScope(SupervisorJob())
    private val services = ServiceContainer(this, coroutineScope)
    @Volatile var isDisposed = false; private set
    val baseDir: VirtualFile? get() = LocalFileSystem.findFileByNioPath(Path.of(basePath))

    fun <T : Any> getService(serviceClass: Class<T>): T {
        check(!isDisposed) { "Project $name is already disposed" }
        return services.get(serviceClass)
    }

    override fun dispose() {
        isDisposed = true
        coroutineScope.cancel()
        messageBus.dispose()
    }

    override fun toString(): String = "Project($basePath)"
}

object ProjectManager {
    @JvmStatic fun getInstance() = this
    private val projects = CopyOnWriteArrayList<Project>()
    val openProjects: Array<Project> get() = projects.toTypedArray()

    /**
     * Opens no IDE frame and reads no settings from the folder; the project exists only in memory.
     */
    fun loadAndOpenProject(folder: Path): Project =
        Project(folder).also { PluginXmlLoader.subscribeListeners(it.messageBus, it); projects.add(it) }

    fun closeAndDispose(project: Project): Boolean {
        if (!projects.remove(project)) return false
        FileEditorManager.getInstance(project).let { editors -> editors.openFiles.forEach { editors.closeFile(it) } }
        Disposer.dispose(project)
        return true
    }
}
