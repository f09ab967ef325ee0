package dev.j_a.ide.lsp.api

import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.VirtualFile
import dev.ide.lsp.impl.LanguageServerManager2

/** The servers running for a project, as the features see them. */
class LanguageServerManager(private val project: Project) {
    private val runner: LanguageServerManager2 get() = LanguageServerManager2.getInstance(project)

    /** The servers that answered `initialize` and still run. */
    fun serverConfigurations(): List<LanguageServerConfiguration<*>> = runner.runningConfigurations()

    fun findServerConfigurations(predicate: (LanguageServerConfiguration<*>) -> Boolean): List<LanguageServerConfiguration<*>> =
        serverConfigurations().filter(predicate)

    /** The running servers whose descriptor serves [file]. */
    fun findServerConfigurations(file: VirtualFile): List<LanguageServerConfiguration<*>> =
        findServerConfigurations { it.descriptor.isSupported(file) }

    fun findServerConfiguration(id: LanguageServerConfigurationId): LanguageServerConfiguration<*>? =
        serverConfigurations().firstOrNull { it.id == id }

    /** Stops [configurations] (`shutdown`, `exit`) and starts their servers again; the editors' files are opened anew. */
    fun restart(configurations: Collection<LanguageServerConfiguration<*>> = serverConfigurations()) {
        runner.restart(configurations.map { it.descriptor.id })
    }

    companion object {
        @JvmStatic
        fun getInstance(project: Project): LanguageServerManager = project.service()

        /** The server with [id] in whichever open project runs it. */
        @JvmStatic
        fun findAnyProjectServerById(id: LanguageServerConfigurationId): LanguageServerConfiguration<*>? =
            ProjectManager.getInstance().openProjects.firstNotNullOfOrNull { getInstance(it).findServerConfiguration(id) }
    }
}
