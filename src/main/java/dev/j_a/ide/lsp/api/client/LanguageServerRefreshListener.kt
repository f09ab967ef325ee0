package dev.j_a.ide.lsp.api.client

import com.intellij.util.messages.Topic
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.uri.DocumentUri

/** Told when a server asks the client to refresh what it shows (a file's [DocumentUri] or, if null, all). */
interface LanguageServerRefreshListener {
    enum class EditorRefreshReason {
        SemanticTokens, CodeLenses, InlayHints, InlayValues, WorkspaceDiagnostics, TextDocumentPushDiagnostics
    }

    fun refreshRequested(configuration: LanguageServerConfiguration<*>, reason: EditorRefreshReason, uri: DocumentUri?) {}

    fun afterRefreshRequested(configuration: LanguageServerConfiguration<*>, reason: EditorRefreshReason, uri: DocumentUri?) {
        afterRefreshRequested(configuration, reason, uri?.value)
    }

    /** The form that listeners written in Java implement. */
    fun afterRefreshRequested(configuration: LanguageServerConfiguration<*>, reason: EditorRefreshReason, filePath: String?) {}

    companion object {
        @JvmField
        val TOPIC: Topic<LanguageServerRefreshListener> =
            Topic.create("language server refresh", LanguageServerRefreshListener::class.java)
    }
}
