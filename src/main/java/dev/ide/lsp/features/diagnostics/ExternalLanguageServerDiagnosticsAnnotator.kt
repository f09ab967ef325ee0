/*
 * Shows the servers' diagnostics in the editor through the three ExternalAnnotator phases.
 * collectInformation records the file and a versioned document id. doAnnotate blocks on
 * LoadAnnotatorDiagnostics to load the diagnostics per server. apply discards the result when the
 * document version has changed since collection. Otherwise it adds one annotation per diagnostic,
 * each with a fix per code action.
 */
package dev.ide.lsp.features.diagnostics

import com.intellij.lang.annotation.*
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.*
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeatures
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatures
import dev.j_a.ide.lsp.api.uri.DocumentUri
import dev.j_a.ide.lsp.features.codeAction.*
import dev.j_a.ide.lsp.positionEncoding.rangeToTextRange
import org.eclipse.lsp4j.*

/** Shows the servers' diagnostics as annotations (severity, message, range) with their code actions as fixes. */
class ExternalLanguageServerDiagnosticsAnnotator : ExternalAnnotator<AnnotatorInputData, AnnotatorDiagnostics>() {
    // Also runs while indexes are being built.
    override fun isDumbAware(): Boolean = true

    override fun collectInformation(file: PsiFile, editor: Editor, hasErrors: Boolean): AnnotatorInputData? {
        val project = editor.project ?: return null
        val virtualFile = file.virtualFile ?: return null
        val document = PsiDocumentManager.getInstance(project).getDocument(file) ?: return null
        // The versioned id captures the document version, which apply compares against.
        return AnnotatorInputData(project, virtualFile, DocumentUri.versioned(virtualFile, document))
    }

    override fun doAnnotate(collectedInfo: AnnotatorInputData?): AnnotatorDiagnostics? {
        // Returns nothing when the file became invalid between the phases.
        val data = collectedInfo?.takeIf { it.file.isValid } ?: return null
        // Blocks cancellably, so cancelling highlighting also cancels the load.
        return runBlockingCancellable { LoadAnnotatorDiagnostics(data.project, data.file, data, this@ExternalLanguageServerDiagnosticsAnnotator)() }
    }

    suspend fun loadDiagnosticsCodeActions(
        project: Project,
        configuration: LanguageServerConfiguration<*>,
        file: VirtualFile,
        documentIdentifier: VersionedTextDocumentIdentifier,
        diagnostics: List<Diagnostic>,
    ): List<DiagnosticWithActions> {
        // Support is checked once for all of the diagnostics.
        val codeActionsSupported = configuration.isSupported(file, ServerFeatures.TextDocument.codeAction, ClientFeatures.TextDocument.codeAction)
        return diagnostics.map { diagnostic ->
            val params = CodeActionParams(TextDocumentIdentifier(documentIdentifier.uri), diagnostic.range, CodeActionContext(listOf(diagnostic)))
            // A null answer becomes an empty list.
            DiagnosticWithActions(diagnostic, if (codeActionsSupported) configuration.sendRequestAsync(SuspendingCodeActionRequest(params)::invoke).orEmpty() else emptyList())
        }
    }

    override fun apply(file: PsiFile, annotationResult: AnnotatorDiagnostics?, holder: AnnotationHolder) {
        val result = annotationResult ?: return
        val virtualFile = file.virtualFile ?: return
        val document = PsiDocumentManager.getInstance(file.project).getDocument(file) ?: return
        // Skips the whole result when the document was edited after collection and its version no
        // longer matches.
        if (DocumentUri.versioned(virtualFile, document) != result.documentIdentifier) return
        for ((id, diagnostics) in result.diagnostics) {
            // Skips the diagnostics of a server that can no longer be found.
            val configuration = id.find(file.project) ?: continue
            for (item in diagnostics) {
                val builder = holder.newAnnotation(severityOf(item.diagnostic.severity), item.diagnostic.message)
                    .range(configuration.positionEncoding.rangeToTextRange(document, item.diagnostic.range))
                item.codeActions.forEach { builder.withFix(LanguageServerCodeActionIntention(id, it)) }
                builder.create()
            }
        }
    }

    // Maps Error and a null severity to ERROR, and Hint to INFORMATION.
    private fun severityOf(severity: DiagnosticSeverity?): HighlightSeverity = when (severity) {
        DiagnosticSeverity.Warning -> HighlightSeverity.WARNING
        DiagnosticSeverity.Information -> HighlightSeverity.WEAK_WARNING
        DiagnosticSeverity.Hint -> HighlightSeverity.INFORMATION
        else -> HighlightSeverity.ERROR
    }
}
