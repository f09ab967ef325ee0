package dev.j_a.ide.lsp.features.typeDefinition

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import dev.ide.lsp.impl.NavigationTarget
import dev.j_a.ide.lsp.api.LanguageServerManager
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeatures
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatures
import dev.j_a.ide.lsp.api.uri.DocumentUri

/** `textDocument/typeDefinition` of the symbol at an offset, from every server of its file. */
internal object LanguageServerTypeDefinition {
    /** The type definitions, each named by the identifier at its place; null when no server serves the file. */
    fun findTypeDefinitions(project: Project, editor: Editor?, symbol: PsiElement, offset: Int): List<NavigationTarget>? {
        val psiFile = symbol.containingFile
        val file = psiFile.virtualFile
        val document = editor?.document ?: PsiDocumentManager.getInstance(project).getDocument(psiFile) ?: return null
        val configurations = LanguageServerManager.getInstance(project).findServerConfigurations {
            it.isSupported(file, ServerFeatures.TextDocument.typeDefinition, ClientFeatures.TextDocument.typeDefinition)
        }
        if (configurations.isEmpty()) return null
        return runBlockingCancellable {
            configurations.flatMap { configuration ->
                val params = TypeDefinitionParamsLambda(file, configuration, document, offset)()
                val result = configuration.sendRequestAsync { it.textDocumentService.typeDefinition(params) }
                val targets = if (result.isLeft) result.left.map { it.uri to it.range }
                else result.right.map { it.targetUri to it.targetSelectionRange }
                targets.map { (uri, range) ->
                    val documentUri = DocumentUri.of(uri)
                    val targetFile = documentUri.findPsiFile(project)
                    val targetDocument = targetFile?.let { PsiDocumentManager.getInstance(project).getDocument(it) }
                    val name = if (targetFile == null || targetDocument == null) "" else ElementNameLambda(
                        configuration, targetFile, configuration.positionEncoding.positionToOffset(targetDocument, range.start), targetDocument,
                    )() ?: ""
                    NavigationTarget(documentUri, range, name, configuration.id)
                }
            }
        }
    }
}
