/*
 * Turns virtual-file-system create, delete and rename events into LSP workspace file-operation
 * messages for language servers. The platform calls beforeVfsChange before the batch is applied
 * and afterVfsChange after it, and both hand each event list to dispatch with the options for that
 * phase. Dispatch filters the events per server configuration, maps them into request items and
 * launches the send on that server's coroutine scope, so neither phase waits for a reply. Events
 * and options are fixed at construction and never changed.
 */
package dev.editor.ide.lsp.features.workspaceFileOperations

import com.intellij.openapi.vfs.AsyncFileListener
import com.intellij.openapi.vfs.newvfs.events.VFileCreateEvent
import com.intellij.openapi.vfs.newvfs.events.VFileDeleteEvent
import com.intellij.openapi.vfs.newvfs.events.VFileEvent

import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.LanguageServerConfigurationId
import dev.j_a.ide.lsp.api.LanguageServerManager
import dev.j_a.ide.lsp.api.uri.DocumentUri
import dev.j_a.ide.lsp.kotlin.services.SuspendingLanguageServer
import dev.j_a.ide.lsp.lsp4j.FileOperationFilter

import kotlinx.coroutines.launch

import org.eclipse.lsp4j.CreateFilesParams
import org.eclipse.lsp4j.DeleteFilesParams
import org.eclipse.lsp4j.FileOperationOptions
import org.eclipse.lsp4j.RenameFilesParams

internal class FileOperationsListener(
    val createEvents: List<VFileCreateEvent>,
    val deleteEvents: List<VFileDeleteEvent>,
    val renameEvents: List<VFileEvent>,
    val beforeCreateOptions: Map<LanguageServerConfigurationId, FileOperationOptions>,
    val beforeDeleteOptions: Map<LanguageServerConfigurationId, FileOperationOptions>,
    val beforeRenameOptions: Map<LanguageServerConfigurationId, FileOperationOptions>,
    val afterCreateOptions: Map<LanguageServerConfigurationId, FileOperationOptions>,
    val afterDeleteOptions: Map<LanguageServerConfigurationId, FileOperationOptions>,
    val afterRenameOptions: Map<LanguageServerConfigurationId, FileOperationOptions>,
) : AsyncFileListener.ChangeApplier {
    /**
     * Before-phase handlers are passed as function references; dispatch only launches them, so
     * their results are not awaited here.
     */
    override fun beforeVfsChange() {
        dispatch(createEvents, beforeCreateOptions, FileCreateMapper, ::createFilesCoroutine)
        dispatch(deleteEvents, beforeDeleteOptions, FileDeleteMapper, ::deleteFilesCoroutine)
        dispatch(renameEvents, beforeRenameOptions, FileRenameMapper, ::renameFilesCoroutine)
    }

    /**
     * After-phase notifications ignore the configuration argument and send the whole mapped list
     * as one did-notification per server.
     */
    override fun afterVfsChange() {
        dispatch(createEvents, afterCreateOptions, FileCreateMapper) { ls, _, files ->
            ls.workspaceService.didCreateFiles(CreateFilesParams(files))
        }
        dispatch(deleteEvents, afterDeleteOptions, FileDeleteMapper) { ls, _, files ->
            ls.workspaceService.didDeleteFiles(DeleteFilesParams(files))
        }
        dispatch(renameEvents, afterRenameOptions, FileRenameMapper) { ls, _, files ->
            ls.workspaceService.didRenameFiles(RenameFilesParams(files))
        }
    }

    /**
     * A configuration is skipped when no event matches it, when it cannot be found by id, or when
     * it has no server object.
     */
    private fun <F : VFileEvent, O : Any> dispatch(
        events: List<F>,
        options: Map<LanguageServerConfigurationId, FileOperationOptions>,
        mapper: (F, DocumentUri) -> O?,
        coroutine: suspend (SuspendingLanguageServer<*>, LanguageServerConfiguration<*>, List<O>) -> Unit
    ) {
        if (events.isEmpty()) return
        if (options.isEmpty()) return
        options.forEach { (configId, fileOperationOptions) ->
            // Filter and map events into LS-specific structures
            val files = buildList {
                events.forEach { event ->
                    val uri = DocumentUri.ofLocalPath(event.path)
                    // An event is kept only if it passes that server's filter and the mapper
                    // returns non-null; for example, three events with one match give a one-item
                    // list.
                    val param = if (FileOperationFilter.matches(fileOperationOptions, uri)) mapper(event, uri) else null
                    if (param != null) add(param)
                }
            }
            if (files.isEmpty()) return@forEach

            // Find the server's coroutine scope
            val config = LanguageServerManager.findAnyProjectServerById(configId) ?: return@forEach
            // Nothing is retried later for a configuration without a server, so these events are
            // dropped for it.
            val ls = config.server ?: return@forEach

            // Dispatch the operation through LSP
            ls.coroutineScope().launch { coroutine(ls, config, files) }
        }
    }
}
