package dev.ide.lsp.features.diagnostics

import com.intellij.openapi.vfs.VirtualFile

import dev.j_a.ide.lsp.api.uri.DocumentUri

import org.eclipse.lsp4j.VersionedTextDocumentIdentifier

/**
 * Returns the versioned text-document identifier of the file, or null if the file is no longer valid.
 */
internal class VersionedIdentifierProvider(
  private val file: VirtualFile,
) {
  operator fun invoke(): VersionedTextDocumentIdentifier? =
    if (file.isValid) {
      DocumentUri.versioned(file)
    } else {
      null
    }
}
