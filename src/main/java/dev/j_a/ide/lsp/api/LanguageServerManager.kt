/*
 * Project service in front of LanguageServerManager2. Every lookup filters the list
 * runningConfigurations gives, and restart passes descriptor ids through.
 */
package dev.j_a.ide.lsp.api

import com.intellij.openapi.components.service
import com.intellij.openapi.project.*
import com.intellij.openapi.vfs.VirtualFile
import dev.ide.lsp.impl.LanguageServerManager2

class LanguageServerManager(private val project: Project) {
    private val runner: LanguageServerManager2 get() = LanguageServerManager2.getInstance(project)

    fun serverConfigurations(): List<LanguageServerConfiguration<*>> = runner.runningConfigurations()

    fun findServerConfigurations(predicate: (LanguageServerConfiguration<*>) -> Boolean): List<LanguageServerConfiguration<*>> =
        serverConfigurations().filter(predicate)

    fun findServerConfigurations(file: VirtualFile): List<LanguageServerConfiguration<*>> =
        findServerConfigurations { it.descriptor.isSupported(file) }

    fun findServerConfiguration(id: LanguageServerConfigurationId): LanguageServerConfiguration<*>? =
        serverConfigurations().firstOrNull { it.id == id }

    /** Restarts the servers of [configurations]; with none given, every known server, also one that stopped. */
    fun restart(configurations: Collection<LanguageServerConfiguration<*>>? = null) {
        // An empty collection gives an empty id list, not null.
        runner.restart(configurations?.map { it.descriptor.id })
    }

    companion object {
        @JvmStatic
        fun getInstance(project: Project): LanguageServerManager = project.service()

        @JvmStatic
        fun findAnyProjectServerById(id: LanguageServerConfigurationId): LanguageServerConfiguration<*>? =
            ProjectManager.getInstance().openProjects.firstNotNullOfOrNull { getInstance(it).findServerConfiguration(id) }
    }
}
