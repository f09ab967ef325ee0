package dev.ide.lsp.features.formatting

import com.intellij.openapi.application.readAction
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDocumentManager
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.positionEncoding.rangeToTextRange
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.eclipse.lsp4j.FormattingOptions
import org.eclipse.lsp4j.Range

/** Sends the formatting request in [invoke]'s scope and hands the formatted text to the provider's session. */
internal class ApplyFormattingLambda(
    private val provider: FormattingProvider,
    private val configuration: LanguageServerConfiguration<*>,
    private val range: Range?,
    private val settings: EditorSettings,
    private val options: FormattingOptions,
    private val project: Project,
) {
    operator fun invoke(scope: CoroutineScope) {
        scope.launch {
            val edits = configuration.sendRequestAsync { FormatRequestLambda(range, settings, options)(it) }
                ?.filterNotNull().orEmpty()
            val request = provider.session() ?: return@launch
            val text = readAction {
                val document = PsiDocumentManager.getInstance(project).getDocument(request.context.containingFile)
                    ?: return@readAction null
                val result = StringBuilder(request.documentText)
                // Later edits first, so that the offsets of earlier ones stay valid; equal starts in reverse order.
                edits.withIndex()
                    .map { (index, edit) -> Triple(configuration.positionEncoding.rangeToTextRange(document, edit.range), index, edit.newText) }
                    .sortedWith(compareByDescending<Triple<com.intellij.openapi.util.TextRange, Int, String>> { it.first.startOffset }.thenByDescending { it.second })
                    .forEach { (textRange, _, newText) -> result.replace(textRange.startOffset, textRange.endOffset, newText) }
                result.toString()
            }
            request.onTextReady(text)
        }
    }
}
