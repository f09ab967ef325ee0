/*
 * Builds a map from each language server configuration that supports the didChangeWorkspaceFolders
 * feature to the workspace folder files it finds for the listener's project. Invoking it asks the
 * project's LanguageServerManager for matching configurations, resolves each configuration's
 * folders through its descriptor and packs them into a compact virtual-file set keyed by
 * configuration id.
 */
package dev.ide.lsp.features.workspaceFolders

import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFileSet
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.LanguageServerConfigurationId
import dev.j_a.ide.lsp.api.LanguageServerManager
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatures

internal class ConfiguredWorkspaceFolders(private val listener: WorkspaceFolderChangeListener) :
        Function0<Map<LanguageServerConfigurationId, VirtualFileSet>> {
    override operator fun invoke(): Map<LanguageServerConfigurationId, VirtualFileSet> {
        // Configurations that fail the capability check get no entry, so the map holds only ids
        // whose servers can be told about folder changes. If two configurations share an id,
        // associate keeps the later one.
        return LanguageServerManager.getInstance(listener.project)
                .findServerConfigurations { t -> isDidChangeSupported(t) }
                .associate { configuration ->
                    configuration.id to
                            VfsUtil.createCompactVirtualFileSet(
                                    configuration.descriptor.workspaceFolders.findWorkspaceFolders(
                                            listener.project
                                    )
                            )
                }
    }

    private fun isDidChangeSupported(configuration: LanguageServerConfiguration<*>): Boolean {
        return configuration.isSupported(
                null,
                ServerFeatures.Workspace.didChangeWorkspaceFolders,
                null
        )
    }
}
