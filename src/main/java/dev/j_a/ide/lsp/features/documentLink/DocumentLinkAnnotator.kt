/*
 * Highlights document links from language servers as references in three stages.
 * collectInformation runs under read access and records a versioned document URI and the IDs of
 * servers that support document links. doAnnotate runs afterwards and may block. It compares that
 * versioned URI against the current document and then calls documentLinksFor, which yields links
 * grouped by server ID. apply checks the version once more and turns each link into a silent
 * reference annotation, with a tooltip when one is allowed. A version mismatch at either check
 * drops the result instead of placing ranges on changed text.
 */
package dev.j_a.ide.lsp.features.documentLink

import com.intellij.codeInsight.daemon.impl.HighlightInfoType
import com.intellij.lang.annotation.AnnotationHolder
import com.intellij.lang.annotation.ExternalAnnotator
import com.intellij.openapi.editor.DefaultLanguageHighlighterColors
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFile
import com.intellij.util.concurrency.ThreadingAssertions
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.LanguageServerManager
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeatures
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatures
import dev.j_a.ide.lsp.api.uri.DocumentUri
import dev.j_a.ide.lsp.positionEncoding.rangeToTextRange

/**
 * Highlights the document links reported by language servers as references, optionally with
 * the link's tooltip.
 */
class DocumentLinkAnnotator : ExternalAnnotator<DocumentLinkAnnotatorInput, DocumentLinkAnnotatorData>() {
    /**
     * Returning true lets the platform run this annotator while indexes are being built.
     */
    override fun isDumbAware(): Boolean = true

    /**
     * Returns null to skip annotation when there is no project, virtual file, document or
     * supporting server.
     */
    override fun collectInformation(file: PsiFile, editor: Editor, hasErrors: Boolean): DocumentLinkAnnotatorInput? {
        ThreadingAssertions.assertReadAccess()
        val project = editor.project ?: return null
        // Falls back to the editor's file when the PSI file has no virtual file.
        val virtualFile = file.virtualFile ?: editor.virtualFile ?: return null
        val document = PsiDocumentManager.getInstance(project).getDocument(file) ?: return null
        // An empty list of matching configurations aborts, so doAnnotate is never reached.
        val configurations = LanguageServerManager.getInstance(project)
            .findServerConfigurations { virtualFile.isDocumentLinkSupported(it) }
            .takeIf { it.isNotEmpty() }
            ?: return null
        // Only server IDs are passed on, and apply looks each configuration up again by its ID.
        return DocumentLinkAnnotatorInput(
            project,
            DocumentUri.versioned(virtualFile, document),
            file,
            virtualFile,
            configurations.map { it.id }
        )
    }

    override fun doAnnotate(collectedInfo: DocumentLinkAnnotatorInput?): DocumentLinkAnnotatorData? {
        val input = collectedInfo ?: return null
        // A file that became invalid after collection yields no result.
        if (!input.virtualFile.isValid) return null
        val document = PsiDocumentManager.getInstance(input.project).getDocument(input.file) ?: return null
        val documentIdentifier = DocumentUri.versioned(input.virtualFile, document)
        // The document changed since the information was collected
        if (documentIdentifier != input.documentIdentifier) return null
        // runBlockingCancellable bridges into the suspending request and lets platform
        // cancellation abort the wait.
        return runBlockingCancellable {
            documentLinksFor(input, documentIdentifier)
        }
    }

    /**
     * The version is rechecked because the document may have changed while doAnnotate was running.
     */
    override fun apply(file: PsiFile, annotationResult: DocumentLinkAnnotatorData?, holder: AnnotationHolder) {
        ThreadingAssertions.assertReadAccess()
        val data = annotationResult ?: return
        val virtualFile = file.virtualFile ?: return
        val document = PsiDocumentManager.getInstance(file.project).getDocument(file) ?: return
        val documentIdentifier = DocumentUri.versioned(virtualFile, document)
        if (documentIdentifier != data.documentIdentifier) return
        for ((serverId, links) in data.data) {
            // A server ID that no longer resolves is skipped, and the other servers' links are
            // still applied.
            val configuration = LanguageServerManager.getInstance(file.project).findServerConfiguration(serverId) ?: continue
            val documentLinkSupport = configuration.descriptor.clientCustomization.documentLinkSupport
            for (link in links) {
                // Each link's range is converted with the encoding of the server that reported it.
                val textRange = configuration.positionEncoding.rangeToTextRange(document, link.range)
                // The annotation carries no message, and a tooltip is added only if the link has
                // one and the client customization enables tooltips.
                holder.newSilentAnnotation(HighlightInfoType.HIGHLIGHTED_REFERENCE_SEVERITY)
                    .range(textRange)
                    .textAttributes(DefaultLanguageHighlighterColors.HIGHLIGHTED_REFERENCE)
                    .run { if (link.tooltip != null && documentLinkSupport.showTooltips()) tooltip(link.tooltip) else this }
                    .create()
            }
        }
    }

    /**
     * The file qualifies only if the server feature and the client feature documentLink are both
     * supported for it.
     */
    private fun VirtualFile.isDocumentLinkSupported(configuration: LanguageServerConfiguration<*>) =
        configuration.isSupported(this, ServerFeatures.TextDocument.documentLink, ClientFeatures.TextDocument.documentLink)
}
