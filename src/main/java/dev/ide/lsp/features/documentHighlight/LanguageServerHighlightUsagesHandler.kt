/*
 * Highlights the usages at the caret with the servers' document highlights. getTargets finds the
 * word at the caret through the first supporting server and wraps it as a single target element.
 * computeUsages blocks on a cancellable run. highlightUsages asks each given server in turn and
 * adds the returned ranges to the handler's read and write lists.
 */
package dev.ide.lsp.features.documentHighlight

import com.intellij.codeInsight.highlighting.HighlightUsagesHandlerBase
import com.intellij.openapi.application.readAction
import com.intellij.openapi.editor.*
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.*
import com.intellij.util.Consumer
import dev.j_a.ide.lsp.api.*
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeatures
import dev.j_a.ide.lsp.api.psi.LanguageServerFakePsiElement
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatures
import kotlinx.coroutines.*
import org.eclipse.lsp4j.DocumentHighlightKind

/** Highlights the read and write usages that `textDocument/documentHighlight` reports at the caret. */
class LanguageServerHighlightUsagesHandler(val editor: Editor, val file: PsiFile) : HighlightUsagesHandlerBase<PsiElement>(editor, file) {
    /**
     * The servers that support document highlights for the file, in the manager's order; the list
     * is empty when the file has no virtual file.
     */
    private fun configurations() = file.virtualFile?.let { virtualFile ->
        LanguageServerManager.getInstance(file.project).findServerConfigurations {
            it.isSupported(virtualFile, ServerFeatures.TextDocument.documentHighlight, ClientFeatures.TextDocument.documentHighlight)
        }
    }.orEmpty()

    override fun getTargets(): List<PsiElement> {
        val configuration = configurations().firstOrNull() ?: return emptyList()
        val range = WordRange(configuration, editor.document, editor.caretModel.offset, this)()
        // An empty word range means the caret is on no word, so there is nothing to highlight.
        return if (range.isEmpty) emptyList() else listOf(LanguageServerFakePsiElement(file, range, editor.document.getText(range), null))
    }

    /**
     * All targets are used as they are, and no choice is offered.
     */
    override fun selectTargets(targets: List<PsiElement>, selectionConsumer: Consumer<in List<PsiElement>>) = selectionConsumer.consume(targets)

    override fun computeUsages(targets: List<PsiElement>) {
        val virtualFile = file.virtualFile ?: return
        runBlockingCancellable { HighlightUsagesLambda(this@LanguageServerHighlightUsagesHandler, file.project, virtualFile, configurations())(this) }
    }

    suspend fun highlightUsages(
        scope: CoroutineScope, project: Project, file: VirtualFile, document: Document, offset: Int,
        configurations: Collection<LanguageServerConfiguration<*>>,
    ) {
        val uri = FileUriProvider(file)()
        for (configuration in configurations) {
            // Stops between servers once the scope is cancelled, before the next request goes out.
            scope.ensureActive()
            val highlights = DocumentHighlightRequestLambda(configuration, document, offset, uri.value)()
            readAction {
                for (highlight in highlights) {
                    val range = HighlightTextRange(configuration, this, highlight)()
                    // Write highlights go to the write usages; any other kind, including none,
                    // counts as a read.
                    if (highlight.kind == DocumentHighlightKind.Write) myWriteUsages.add(range) else myReadUsages.add(range)
                }
            }
        }
    }
}
