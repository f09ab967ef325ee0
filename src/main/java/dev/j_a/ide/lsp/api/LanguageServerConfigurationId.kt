/*
 * Identifies a server configuration by descriptor id and project path. find searches the project's
 * manager and gives null when nothing matches.
 */
package dev.j_a.ide.lsp.api

import com.intellij.openapi.project.Project

data class LanguageServerConfigurationId(val descriptorId: String, val projectPath: String) {
    fun find(project: Project): LanguageServerConfiguration<*>? =
        LanguageServerManager.getInstance(project).findServerConfiguration(this)

    override fun toString() = "$descriptorId@$projectPath"
}
