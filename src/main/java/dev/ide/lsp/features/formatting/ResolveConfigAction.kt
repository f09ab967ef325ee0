package dev.ide.lsp.features.formatting

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiDocumentManager
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.positionEncoding.toLspRange
import org.eclipse.lsp4j.Range

/**
 * The range of the request in the server's position encoding; null when the request covers the
 * whole document, which is then formatted with `textDocument/formatting`.
 */
internal class ResolveConfigAction(
    private val project: Project,
    private val provider: FormattingProvider,
    private val configuration: LanguageServerConfiguration<*>,
) : () -> Range? {
    override fun invoke(): Range? {
        val request = provider.session() ?: return null
        val document = PsiDocumentManager.getInstance(project).getDocument(request.context.containingFile) ?: return null
        val ranges = request.formattingRanges.ifEmpty { return null }
        val range = TextRange(ranges.minOf { it.startOffset }, ranges.maxOf { it.endOffset })
        if (range.startOffset == 0 && range.endOffset >= document.textLength) return null
        return configuration.positionEncoding.toLspRange(document, range)
    }
}
