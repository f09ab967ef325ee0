package dev.ide.lsp.features.semanticToken

import com.intellij.lang.annotation.AnnotationHolder
import com.intellij.lang.annotation.ExternalAnnotator
import com.intellij.lang.annotation.HighlightSeverity
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFile
import dev.j_a.ide.lsp.api.uri.DocumentUri

/** Semantic highlighting: colours the server's semantic tokens of the file. */
class SemanticTokensAnnotator : ExternalAnnotator<SemanticTokensInput, SemanticTokensResult>() {
    override fun collectInformation(file: PsiFile, editor: Editor, hasErrors: Boolean): SemanticTokensInput? {
        val project = editor.project ?: return null
        val virtualFile = file.virtualFile ?: return null
        val document = PsiDocumentManager.getInstance(project).getDocument(file) ?: return null
        val identifier = VersionedIdentifierProvider(SemanticTokensService.getInstance(project), virtualFile, document)() ?: return null
        return SemanticTokensInput(identifier, project, virtualFile, file)
    }

    override fun doAnnotate(collectedInfo: SemanticTokensInput?): SemanticTokensResult? {
        val input = collectedInfo ?: return null
        return runBlockingCancellable { SemanticTokensFetcher(input, input.project, input.file, input.psiFile).fetch() }
    }

    override fun apply(file: PsiFile, annotationResult: SemanticTokensResult?, holder: AnnotationHolder) {
        val result = annotationResult ?: return
        val document = PsiDocumentManager.getInstance(file.project).getDocument(file) ?: return
        // The document changed since the tokens were loaded
        if (DocumentUri.versioned(file.virtualFile, document) != result.documentIdentifier) return
        for (token in result.tokens) {
            val key = token.textAttributes ?: continue
            holder.newSilentAnnotation(HighlightSeverity.INFORMATION).range(token.range).textAttributes(key).create()
        }
    }
}
