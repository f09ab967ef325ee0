/*
 * Converts a document offset to an LSP Position lazily, using the position encoding set in the
 * server configuration, so columns follow that encoding.
 */
package dev.j_a.ide.lsp.features.definition

import com.intellij.openapi.editor.Document

import dev.j_a.ide.lsp.api.LanguageServerConfiguration

import org.eclipse.lsp4j.Position

internal class ComputePosition(
    private val configuration: LanguageServerConfiguration<*>,
    private val document: Document,
    private val offset: Int,
) : () -> Position {
    override fun invoke(): Position = configuration.positionEncoding.toPosition(document, offset)
}
