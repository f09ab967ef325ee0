package dev.ide.lsp.features.semanticToken

import com.intellij.openapi.editor.Document
import com.intellij.openapi.vfs.VirtualFile

import dev.j_a.ide.lsp.api.uri.DocumentUri

import org.eclipse.lsp4j.VersionedTextDocumentIdentifier

/**
 * Provides the versioned identifier of the file, or null once the project is disposed.
 */
internal class VersionedIdentifierProvider(
    private val service: SemanticTokensService,
    private val file: VirtualFile,
    private val document: Document,
) : (() -> VersionedTextDocumentIdentifier?) {
    override fun invoke(): VersionedTextDocumentIdentifier? =
        if (service.project.isDisposed) null else DocumentUri.versioned(file, document)
}
