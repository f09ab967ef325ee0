/*
 * Answers go-to-declaration by asking each server that supports `textDocument/definition` for the
 * open file and turning every returned location into a navigable fake PSI element.
 * getGotoDeclarationTargets blocks on a cancellable coroutine and walks the configurations one at
 * a time. For each one it computes the LSP position in a read action, sends the request, and lets
 * applyResults fill a shared list inside a second read action. loadDefinitionRanges is the
 * suspending path that other features call; it returns raw document ranges instead of PSI
 * elements.
 */
package dev.j_a.ide.lsp.features.definition

import com.intellij.codeInsight.navigation.actions.GotoDeclarationHandler
import com.intellij.openapi.application.readAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.Project
import com.intellij.psi.*
import dev.j_a.ide.lsp.api.*
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeatures
import dev.j_a.ide.lsp.api.features.definition.*
import dev.j_a.ide.lsp.api.psi.NamedLanguageServerFakePsiElement
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatures
import dev.j_a.ide.lsp.api.uri.DocumentUri
import dev.j_a.ide.lsp.positionEncoding.rangeToTextRange
import org.eclipse.lsp4j.*
import org.eclipse.lsp4j.jsonrpc.messages.Either

/** Go to definition: the targets of `textDocument/definition` at the caret, from every server of the file. */
class DefaultLanguageServerDefinitionService : LanguageServerDefinitionService(), GotoDeclarationHandler {
    /**
     * Returns null when there is no project, no backing file, or no supporting server; otherwise
     * it returns an array, which may be empty if no server found a target.
     */
    override fun getGotoDeclarationTargets(sourceElement: PsiElement?, offset: Int, editor: Editor): Array<PsiElement>? {
        val project = editor.project ?: return null
        val file = PsiDocumentManager.getInstance(project).getPsiFile(editor.document)?.virtualFile ?: return null
        val configurations = LanguageServerManager.getInstance(project).findServerConfigurations {
            it.isSupported(file, ServerFeatures.TextDocument.definition, ClientFeatures.TextDocument.definition)
        }
        if (configurations.isEmpty()) return null
        val uri = DocumentUri.of(file)
        val elements = mutableListOf<PsiElement>()
        // Blocks the calling thread but stays cancellable; the servers are queried in sequence, so
        // the first configuration's targets come first in the returned array.
        runBlockingCancellable {
            for (configuration in configurations) {
                // The position is computed per configuration because each server has its own
                // position encoding; a null response skips only that server.
                val result = SendDefinitionRequest(configuration, uri, readAction(ComputePosition(configuration, editor.document, offset))).runRequest() ?: continue
                // PSI and document lookups in applyResults need read access, so the whole result
                // is applied inside one read action.
                readAction(ApplyDefinitionResults(this@DefaultLanguageServerDefinitionService, elements, project, configuration, sourceElement, uri.value, result))
            }
        }
        return elements.toTypedArray()
    }

    /** Adds a navigable element for each definition in [result], named by the identifier at its place. */
    fun applyResults(
        elements: MutableList<PsiElement>, project: Project, configuration: LanguageServerConfiguration<*>, element: PsiElement?,
        uri: String, result: Either<List<Location>, List<LocationLink>>,
    ) {
        // Targets are processed in server order; a target whose file or document cannot be found
        // is skipped rather than failing the whole result.
        for (target in result.toDocumentUriRanges()) {
            val file = target.documentUri.findPsiFile(project) ?: continue
            val document = PsiDocumentManager.getInstance(project).getDocument(file) ?: continue
            // Converts the LSP range to document offsets using this server's position encoding.
            val range = rangeToTextRange(configuration.positionEncoding, document, target.range)
            val name = ComputeElementName(configuration, file, range.startOffset, document)()
            // If no name is found at the target, the text of the source element is used instead,
            // and an empty string when that element is null.
            elements.add(NamedLanguageServerFakePsiElement(file, range, name.orEmpty().ifEmpty { element?.text.orEmpty() }, file.getIcon(0)))
        }
    }

    /**
     * When excludeSource is true, a target in the same document whose range equals sourceRange is
     * dropped, for example when the caret already sits on the declaration.
     */
    override suspend fun loadDefinitionRanges(
        project: Project, configuration: LanguageServerConfiguration<*>, documentUri: DocumentUri,
        position: Position, sourceRange: Range, excludeSource: Boolean,
    ): List<DocumentUriRange>? = SendDefinitionRequest(configuration, documentUri, position).runRequest()?.toDocumentUriRanges()
        ?.filterNot { excludeSource && it.documentUri == documentUri && it.range == sourceRange }
}
