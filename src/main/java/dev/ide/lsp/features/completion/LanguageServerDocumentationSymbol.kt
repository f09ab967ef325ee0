/*
 * Serves a server's completion item as a documentation target for the completion popup.
 * TargetProvider returns the lookup element's object when it is one of these. computeDocumentation
 * then fetches and renders the text asynchronously.
 */
package dev.ide.lsp.features.completion

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.openapi.application.readAction
import com.intellij.platform.backend.documentation.*
import com.intellij.psi.PsiFile
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatures
import org.eclipse.lsp4j.*

/** A completion item of a server; its documentation comes from `completionItem/resolve`. */
class LanguageServerDocumentationSymbol(val element: PsiFile, val client: LanguageServerConfiguration<*>, val completionItem: CompletionItem) :
    DocumentationTarget {
    override fun computeDocumentation(): DocumentationResult = DocumentationResult.asyncDocumentation {
        // Reads the project, file and language in a read action; null ends with no documentation.
        val (project, file, language) = readAction(DocumentationFileContextProvider(this)) ?: return@asyncDocumentation null
        // Sends completionItem/resolve only when the server supports it. An unsupported server or
        // a null answer falls back to the item's own documentation, and if that is null too there
        // is none.
        val documentation = (if (client.isSupported(file, ServerFeatures.TextDocument.completionResolve, null))
            client.sendRequestAsync(FetchCompletionDocumentation(this)::invoke) else null)
            ?: completionItem.documentation ?: return@asyncDocumentation null
        val renderer = client.descriptor.clientCustomization.markupSupport.markupRenderer
        // Anything not Markdown, whether a plain string or plaintext markup, is converted to HTML.
        // Markdown is rendered with the file's extension, or "" when it has none.
        if (documentation.right?.kind != MarkupKind.MARKDOWN) DocumentationResult.documentation(renderer.convertPlainTextToHtml(documentation.left ?: documentation.right.value))
        else DocumentationResult.documentation(DocumentationContentProvider(renderer, project, language, file.extension ?: "", documentation)())
    }

    /** Hands the documentation of a server's completion item to the IDE's documentation popup. */
    class TargetProvider : LookupElementDocumentationTargetProvider {
        /**
         * Returns null for other elements so that other providers can answer.
         */
        override fun documentationTarget(psiFile: PsiFile, element: LookupElement, offset: Int) = element.`object` as? LanguageServerDocumentationSymbol
    }
}
