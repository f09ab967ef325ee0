package dev.j_a.ide.lsp.features.definition

import com.intellij.codeInsight.navigation.actions.GotoDeclarationHandler
import com.intellij.openapi.application.readAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.LanguageServerManager
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeatures
import dev.j_a.ide.lsp.api.features.definition.DocumentUriRange
import dev.j_a.ide.lsp.api.features.definition.LanguageServerDefinitionService
import dev.j_a.ide.lsp.api.psi.NamedLanguageServerFakePsiElement
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatures
import dev.j_a.ide.lsp.api.uri.DocumentUri
import dev.j_a.ide.lsp.positionEncoding.rangeToTextRange
import org.eclipse.lsp4j.Location
import org.eclipse.lsp4j.LocationLink
import org.eclipse.lsp4j.Position
import org.eclipse.lsp4j.Range
import org.eclipse.lsp4j.jsonrpc.messages.Either

/** Go to definition: the targets of `textDocument/definition` at the caret, from every server of the file. */
class DefaultLanguageServerDefinitionService : LanguageServerDefinitionService(), GotoDeclarationHandler {
    override fun getGotoDeclarationTargets(sourceElement: PsiElement?, offset: Int, editor: Editor): Array<PsiElement>? {
        val project = editor.project ?: return null
        val virtualFile = PsiDocumentManager.getInstance(project).getPsiFile(editor.document)?.virtualFile ?: return null
        val configurations = LanguageServerManager.getInstance(project).findServerConfigurations {
            it.isSupported(virtualFile, ServerFeatures.TextDocument.definition, ClientFeatures.TextDocument.definition)
        }
        if (configurations.isEmpty()) return null
        val uri = DocumentUri.of(virtualFile)
        val elements = mutableListOf<PsiElement>()
        runBlockingCancellable {
            for (configuration in configurations) {
                val position = readAction(ComputePosition(configuration, editor.document, offset))
                val result = SendDefinitionRequest(configuration, uri, position).runRequest() ?: continue
                readAction(ApplyDefinitionResults(this@DefaultLanguageServerDefinitionService, elements, project, configuration, sourceElement, uri.value, result))
            }
        }
        return elements.toTypedArray()
    }

    /** Adds a navigable element for each definition in [result], named by the identifier at its place. */
    fun applyResults(
        elements: MutableList<PsiElement>,
        project: Project,
        configuration: LanguageServerConfiguration<*>,
        element: PsiElement?,
        uri: String,
        result: Either<List<Location>, List<LocationLink>>,
    ) {
        for (target in toRanges(result)) {
            val file = target.documentUri.findPsiFile(project) ?: continue
            val document = PsiDocumentManager.getInstance(project).getDocument(file) ?: continue
            val range = rangeToTextRange(configuration.positionEncoding, document, target.range)
            val name = ComputeElementName(configuration, file, range.startOffset, document)()
            elements.add(NamedLanguageServerFakePsiElement(file, range, name.orEmpty().ifEmpty { element?.text.orEmpty() }, file.getIcon(0)))
        }
    }

    override suspend fun loadDefinitionRanges(
        project: Project,
        configuration: LanguageServerConfiguration<*>,
        documentUri: DocumentUri,
        position: Position,
        sourceRange: Range,
        excludeSource: Boolean,
    ): List<DocumentUriRange>? {
        val result = SendDefinitionRequest(configuration, documentUri, position).runRequest() ?: return null
        return toRanges(result).filterNot { excludeSource && it.documentUri == documentUri && it.range == sourceRange }
    }

    // A LocationLink points at the name of the definition through its selection range.
    private fun toRanges(result: Either<List<Location>, List<LocationLink>>): List<DocumentUriRange> =
        if (result.isLeft) result.left.map { DocumentUriRange(DocumentUri.of(it.uri), it.range) }
        else result.right.map { DocumentUriRange(DocumentUri.of(it.targetUri), it.targetSelectionRange) }
}
