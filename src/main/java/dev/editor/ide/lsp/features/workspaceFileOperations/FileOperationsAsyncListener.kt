/*
 * Prepares LSP workspace file-operation notifications for a batch of VFS events before they are
 * applied. It gathers the server configurations of every open project. For each of the six
 * file-operation features, it maps configuration id to options, keeping only servers that support
 * that feature. The events, split into creations, deletions and renames, go with those maps to
 * FileOperationsListener, which is returned as the change applier.
 */
package dev.editor.ide.lsp.features.workspaceFileOperations

import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.*
import com.intellij.openapi.vfs.newvfs.events.*
import dev.j_a.ide.lsp.api.LanguageServerManager
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeatures
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeature
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatures.Workspace
import org.eclipse.lsp4j.FileOperationOptions

/** Registered as `com.intellij.vfs.asyncListener`: hands file changes and the servers' options to [FileOperationsListener]. */
internal class FileOperationsAsyncListener : AsyncFileListener {
    override fun prepareChange(events: List<VFileEvent>): AsyncFileListener.ChangeApplier? {
        // VFS events are not per project, so the servers of all open projects are gathered.
        val configurations = ProjectManager.getInstance().openProjects.flatMap { LanguageServerManager.getInstance(it).serverConfigurations() }
        // With no servers at all, null tells the platform there is nothing to apply for this
        // batch.
        if (configurations.isEmpty()) return null
        // A server is left out when the feature or the client's fileOperations capability is
        // unsupported. The file argument is null. With a duplicate id, toMap keeps the last entry.
        fun options(feature: ServerFeature<FileOperationOptions>) = configurations.mapNotNull { c ->
            c.getValueIfSupported(null, feature, ClientFeatures.Workspace.fileOperations)?.let { c.id to it }
        }.toMap()
        return FileOperationsListener(
            events.filterIsInstance<VFileCreateEvent>(), events.filterIsInstance<VFileDeleteEvent>(),
            events.filter { it is VFileMoveEvent || it is VFilePropertyChangeEvent && it.propertyName == VirtualFile.PROP_NAME },
            options(Workspace.willCreateFiles), options(Workspace.willDeleteFiles), options(Workspace.willRenameFiles),
            options(Workspace.didCreateFiles), options(Workspace.didDeleteFiles), options(Workspace.didRenameFiles),
        )
    }
}
