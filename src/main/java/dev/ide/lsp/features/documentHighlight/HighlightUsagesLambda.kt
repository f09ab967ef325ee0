/*
 * Reads the caret offset of the handler's editor inside a read action, then passes it to the
 * handler's highlightUsages with the document, file, project, scope and server configurations.
 */
package dev.ide.lsp.features.documentHighlight

import com.intellij.openapi.application.readAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

import dev.j_a.ide.lsp.api.LanguageServerConfiguration

import kotlinx.coroutines.CoroutineScope

internal class HighlightUsagesLambda(
    private val handler: LanguageServerHighlightUsagesHandler,
    private val project: Project,
    private val file: VirtualFile,
    private val configurations: Collection<LanguageServerConfiguration<*>>,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val document = handler.editor.document
        // The offset is taken once, before highlighting starts.
        val offset = readAction(CaretOffset(handler))
        handler.highlightUsages(scope, project, file, document, offset, configurations)
    }
}
