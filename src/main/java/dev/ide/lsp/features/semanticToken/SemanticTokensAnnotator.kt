/*
 * Highlights files with semantic tokens in the external annotator's three phases.
 * collectInformation captures the document's versioned identifier. doAnnotate blocks cancellably
 * on the token fetch in the background phase. apply turns the tokens into silent annotations.
 * Because apply compares the stored version with the document's current one, tokens computed for
 * an older text are never painted.
 */
package dev.ide.lsp.features.semanticToken

import com.intellij.lang.annotation.*
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.psi.*
import dev.j_a.ide.lsp.api.uri.DocumentUri

class SemanticTokensAnnotator : ExternalAnnotator<SemanticTokensInput, SemanticTokensResult>() {
    override fun collectInformation(file: PsiFile, editor: Editor, hasErrors: Boolean): SemanticTokensInput? {
        val project = editor.project ?: return null
        val document = PsiDocumentManager.getInstance(project).getDocument(file) ?: return null
        // When no versioned identifier is produced, the file is not annotated at all.
        val identifier = VersionedIdentifierProvider(SemanticTokensService.getInstance(project), file.virtualFile, document)() ?: return null
        return SemanticTokensInput(identifier, project, file.virtualFile, file)
    }

    override fun doAnnotate(collectedInfo: SemanticTokensInput?): SemanticTokensResult? =
        collectedInfo?.let { runBlockingCancellable { SemanticTokensFetcher(it, it.project, it.file, it.psiFile).fetch() } }

    override fun apply(file: PsiFile, annotationResult: SemanticTokensResult?, holder: AnnotationHolder) {
        val result = annotationResult ?: return
        val document = PsiDocumentManager.getInstance(file.project).getDocument(file) ?: return
        // The result's identifier was taken before the request was sent, so any edit made
        // meanwhile makes this comparison fail and discards every token.
        if (DocumentUri.versioned(file.virtualFile, document) != result.documentIdentifier) return
        for (token in result.tokens) {
            // Tokens whose type maps to no colour leave the loop through continue before an
            // annotation is built.
            holder.newSilentAnnotation(HighlightSeverity.INFORMATION).range(token.range).textAttributes(token.textAttributes ?: continue).create()
        }
    }
}
