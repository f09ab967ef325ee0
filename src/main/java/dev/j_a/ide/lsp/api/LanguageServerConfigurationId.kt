package dev.j_a.ide.lsp.api

import com.intellij.openapi.project.Project

/** Names a server of a project: the descriptor's id and the project's folder. */
data class LanguageServerConfigurationId(val descriptorId: String, val projectPath: String) {
    fun find(project: Project): LanguageServerConfiguration<*>? =
        LanguageServerManager.getInstance(project).findServerConfiguration(this)

    override fun toString(): String = "$descriptorId@$projectPath"
}
