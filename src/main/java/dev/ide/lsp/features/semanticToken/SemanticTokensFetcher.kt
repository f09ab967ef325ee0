package dev.ide.lsp.features.semanticToken

import com.intellij.openapi.application.readAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile

import dev.j_a.ide.lsp.api.uri.DocumentUri

/**
 * Loads the semantic tokens of a file, as long as its document still matches the input.
 */
internal class SemanticTokensFetcher(
    private val input: SemanticTokensInput,
    private val project: Project,
    private val file: VirtualFile,
    private val psiFile: PsiFile,
) {
    suspend fun fetch(): SemanticTokensResult? {
        val document = readAction { if (psiFile.isValid) psiFile.fileDocument else null } ?: return null

        /*
         * Only load tokens if the document still has the version the input was created for.
         */
        val lspVersion = DocumentUri.lspVersionOf(document)
        val version = input.documentIdentifier.version ?: return null
        if (lspVersion != version) return null

        return SemanticTokensService.getInstance(project).loadSemanticTokens(file, document)
    }
}
