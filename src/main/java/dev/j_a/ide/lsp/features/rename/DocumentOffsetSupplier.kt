package dev.j_a.ide.lsp.features.rename

import com.intellij.openapi.editor.Document
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import org.eclipse.lsp4j.Position

/**
 * Same as DocumentOffsetToPosition: the offset is converted each time the function is invoked.
 */
internal class DocumentOffsetSupplier(
    private val configuration: LanguageServerConfiguration<*>,
    private val document: Document,
    private val offset: Int,
) : () -> Position {
    override fun invoke(): Position = configuration.positionEncoding.offsetToPosition(document, offset)
}
