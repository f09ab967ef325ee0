package dev.ide.lsp.features.documentSynchronization

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileDocumentManagerListener
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.FileEditorManagerListener
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.VirtualFile
import dev.ide.lsp.impl.FileOpenHandler
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.LanguageServerConfigurationId
import dev.j_a.ide.lsp.api.LanguageServerManager
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatures
import dev.j_a.ide.lsp.api.uri.DocumentUri
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import org.eclipse.lsp4j.DidSaveTextDocumentParams
import org.eclipse.lsp4j.TextDocumentContentChangeEvent
import org.eclipse.lsp4j.TextDocumentSaveReason
import org.eclipse.lsp4j.TextDocumentSyncKind
import org.eclipse.lsp4j.WillSaveTextDocumentParams
import java.util.concurrent.ConcurrentHashMap

private val sentVersions = ConcurrentHashMap<Pair<LanguageServerConfigurationId, DocumentUri>, Int>()

/**
 * Sends a managed document's new text (`didChange`). Sent in the caller's thread (an undispatched start), so the
 * server gets the changes in the order they were made.
 */
internal fun sendDocumentChange(configuration: LanguageServerConfiguration<*>, file: VirtualFile) {
    val options = configuration.getValueIfSupported(file, ServerFeatures.TextDocument.synchronization, null) ?: return
    if (options.change == null || options.change == TextDocumentSyncKind.None) return
    val server = configuration.server ?: return
    val document = FileDocumentManager.getInstance().getDocument(file) ?: return
    val version = DocumentUri.lspVersionOf(document)
    // an edit and the command around it both report the change: the server gets each version once
    if (sentVersions.put(configuration.id to DocumentUri.of(file), version) == version) return
    val change = SendDidChangeTextDocument(
        DocumentUri.versioned(file, document),
        listOf(TextDocumentContentChangeEvent(document.charsSequence.toString())),
    )
    server.coroutineScope().launch(start = CoroutineStart.UNDISPATCHED) { change(server) }
}

/** The running servers of the open projects that have [file] open. */
private fun managingConfigurations(file: VirtualFile): List<LanguageServerConfiguration<*>> {
    val uri = DocumentUri.of(file)
    return ProjectManager.getInstance().openProjects.flatMap { LanguageServerManager.getInstance(it).findServerConfigurations(file) }
        .filter { it.client.isManaged(uri) }
}

/**
 * Registered as `com.intellij.editorFactoryDocumentListener` (each edit sends `didChange`) and for document saving
 * (`willSave` before, `didSave` after).
 */
internal class DocumentSyncListener : DocumentListener, FileDocumentManagerListener {
    override fun documentChanged(event: DocumentEvent) {
        val file = FileDocumentManager.getInstance().getFile(event.document) ?: return
        ProjectManager.getInstance().openProjects.forEach { FileOpenHandler.handleOpened(it, file) }
    }

    override fun beforeDocumentSaving(document: Document) {
        val file = FileDocumentManager.getInstance().getFile(document) ?: return
        for (configuration in managingConfigurations(file)) {
            if (!configuration.isSupported(file, ServerFeatures.TextDocument.willSave, null)) continue
            val params = WillSaveTextDocumentParams(DocumentUri.of(file).asIdentifier(), TextDocumentSaveReason.Manual)
            configuration.server?.let { server ->
                server.coroutineScope().launch(start = CoroutineStart.UNDISPATCHED) { server.willSaveDocument(params) }
            }
        }
    }

    override fun afterDocumentSaved(document: Document) {
        val file = FileDocumentManager.getInstance().getFile(document) ?: return
        for (configuration in managingConfigurations(file)) {
            val options = configuration.getValueIfSupported(file, ServerFeatures.TextDocument.didSave, null) ?: continue
            val includeText = options.save?.let { if (it.isLeft) false else it.right.includeText == true } == true
            val params = DidSaveTextDocumentParams(DocumentUri.of(file).asIdentifier(), if (includeText) document.text else null)
            configuration.server?.let { server ->
                server.coroutineScope().launch(start = CoroutineStart.UNDISPATCHED) { SendDidSaveTextDocument(params)(server) }
            }
        }
    }
}

/** Registered for the project's editor events: when the last editor of a file closes, its servers get `didClose`. */
internal class DocumentCloseListener(private val project: Project) : FileEditorManagerListener {
    override fun fileClosed(source: FileEditorManager, file: VirtualFile) {
        if (source.isFileOpen(file)) return
        val uri = DocumentUri.of(file)
        for (configuration in LanguageServerManager.getInstance(project).findServerConfigurations(file)) {
            if (!configuration.client.isManaged(uri)) continue
            configuration.client.unmanage(uri)
            configuration.server?.let { server ->
                server.coroutineScope().launch(start = CoroutineStart.UNDISPATCHED) { SendDidCloseTextDocument(uri)(server) }
            }
        }
    }
}
