// Stand-in for the IntelliJ Platform: a project (a base folder, its services and its message bus).
package com.intellij.openapi.project

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ServiceContainer
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.messages.MessageBus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import java.nio.file.Path

class Project internal constructor(folder: Path) : Disposable {
    val basePath: String = folder.toAbsolutePath().normalize().toString()
    val name: String = folder.fileName?.toString() ?: basePath
    val messageBus = MessageBus(ApplicationManager.getApplication().messageBus)
    /** The project's coroutine scope: services get children of it; cancelled when the project closes. */
    val coroutineScope = CoroutineScope(SupervisorJob())
    private val services = ServiceContainer(this, coroutineScope)

    @Volatile
    var isDisposed = false
        private set
    val isOpen: Boolean get() = !isDisposed && this in ProjectManager.getInstance().openProjects

    val baseDir: VirtualFile? get() = LocalFileSystem.getInstance().findFileByPath(basePath)

    fun <T : Any> getService(serviceClass: Class<T>): T {
        check(!isDisposed) { "Project $name is already disposed" }
        return services.get(serviceClass, this)
    }

    override fun dispose() {
        if (isDisposed) return
        isDisposed = true
        services.dispose()
        coroutineScope.cancel()
        messageBus.dispose()
    }

    override fun toString(): String = "Project(name=$name, path=$basePath)"

    internal fun close() = Disposer.dispose(this)
}
