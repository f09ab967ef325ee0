package dev.ide.lsp.features.documentSynchronization

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.event.*
import com.intellij.openapi.fileEditor.*
import com.intellij.openapi.project.*
import com.intellij.openapi.vfs.VirtualFile
import dev.ide.lsp.impl.FileOpenHandler
import dev.j_a.ide.lsp.api.*
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatures.TextDocument
import dev.j_a.ide.lsp.api.uri.DocumentUri
import kotlinx.coroutines.*
import org.eclipse.lsp4j.*
import java.util.concurrent.ConcurrentHashMap

private val sentVersions = ConcurrentHashMap<Pair<LanguageServerConfigurationId, DocumentUri>, Int>()

/** Runs [block] on the server in the caller's thread (an undispatched start), so the server gets messages in the order they were made. */
internal fun SuspendingIdeLanguageServer?.sendNow(block: suspend SuspendingIdeLanguageServer.() -> Unit) {
    val server = this ?: return
    server.coroutineScope().launch(start = CoroutineStart.UNDISPATCHED) { server.block() }
}

internal fun sendDocumentChange(configuration: LanguageServerConfiguration<*>, file: VirtualFile) {
    val options = configuration.getValueIfSupported(file, TextDocument.synchronization, null) ?: return
    if (options.change == null || options.change == TextDocumentSyncKind.None) return
    val server = configuration.server ?: return
    val document = FileDocumentManager.getInstance().getDocument(file) ?: return
    val version = DocumentUri.lspVersionOf(document)
    // an edit and the command around it both report the change: the server gets each version once
    if (sentVersions.put(configuration.id to DocumentUri.of(file), version) == version) return
    server.sendNow { SendDidChangeTextDocument(DocumentUri.versioned(file, document), listOf(TextDocumentContentChangeEvent(document.text)))(this) }
}

/** Registered as `com.intellij.editorFactoryDocumentListener` (each edit sends `didChange`) and for saving (`willSave`, `didSave`). */
internal class DocumentSyncListener : DocumentListener, FileDocumentManagerListener {
    override fun documentChanged(event: DocumentEvent) {
        val file = FileDocumentManager.getInstance().getFile(event.document) ?: return
        ProjectManager.getInstance().openProjects.forEach { FileOpenHandler.handleOpened(it, file) }
    }

    override fun beforeDocumentSaving(document: Document) = forManaging(document) { file, configuration ->
        if (configuration.isSupported(file, TextDocument.willSave, null)) configuration.server.sendNow {
            willSaveDocument(WillSaveTextDocumentParams(DocumentUri.of(file).asIdentifier(), TextDocumentSaveReason.Manual))
        }
    }

    override fun afterDocumentSaved(document: Document) = forManaging(document) { file, configuration ->
        val save = (configuration.getValueIfSupported(file, TextDocument.didSave, null) ?: return@forManaging).save
        val text = if (save?.isRight == true && save.right.includeText == true) document.text else null
        configuration.server.sendNow { SendDidSaveTextDocument(DidSaveTextDocumentParams(DocumentUri.of(file).asIdentifier(), text))(this) }
    }

    /** Runs [action] for each running server of the open projects that has the document's file open. */
    private fun forManaging(document: Document, action: (VirtualFile, LanguageServerConfiguration<*>) -> Unit) {
        val file = FileDocumentManager.getInstance().getFile(document) ?: return
        ProjectManager.getInstance().openProjects.flatMap { LanguageServerManager.getInstance(it).findServerConfigurations(file) }
            .filter { it.client.isManaged(DocumentUri.of(file)) }.forEach { action(file, it) }
    }
}

/** Registered for the project's editor events: when the last editor of a file closes, its servers get `didClose`. */
internal class DocumentCloseListener(private val project: Project) : FileEditorManagerListener {
    override fun fileClosed(source: FileEditorManager, file: VirtualFile) {
        if (source.isFileOpen(file)) return
        val uri = DocumentUri.of(file)
        LanguageServerManager.getInstance(project).findServerConfigurations(file).filter { it.client.isManaged(uri) }.forEach {
            it.client.unmanage(uri)
            it.server.sendNow { SendDidCloseTextDocument(uri)(this) }
        }
    }
}
