package dev.ide.lsp.features.completion

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.model.Pointer
import com.intellij.openapi.application.readAction
import com.intellij.platform.backend.documentation.DocumentationResult
import com.intellij.platform.backend.documentation.DocumentationTarget
import com.intellij.platform.backend.documentation.LookupElementDocumentationTargetProvider
import com.intellij.platform.backend.presentation.TargetPresentation
import com.intellij.psi.PsiFile
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatures
import org.eclipse.lsp4j.CompletionItem

/** A completion item of a server; its documentation comes from `completionItem/resolve`. */
class LanguageServerDocumentationSymbol(
    val element: PsiFile,
    val client: LanguageServerConfiguration<*>,
    val completionItem: CompletionItem,
) : DocumentationTarget {
    override fun createPointer(): Pointer<out DocumentationTarget> = Pointer { this }

    override fun computePresentation(): TargetPresentation = TargetPresentation.builder(completionItem.label).presentation()

    override fun computeDocumentation(): DocumentationResult = DocumentationResult.asyncDocumentation {
        val (project, file, language) = readAction(DocumentationFileContextProvider(this)) ?: return@asyncDocumentation null
        val documentation = (if (client.isSupported(file, ServerFeatures.TextDocument.completionResolve, null))
            client.sendRequestAsync(FetchCompletionDocumentation(this)::invoke) else null)
            ?: completionItem.documentation ?: return@asyncDocumentation null
        val renderer = client.descriptor.clientCustomization.markupSupport.markupRenderer
        if (documentation.isRight) {
            DocumentationResult.documentation(DocumentationContentProvider(renderer, project, language, file.extension ?: "", documentation)())
        } else {
            DocumentationResult.documentation(renderer.convertPlainTextToHtml(documentation.left))
        }
    }

    /** Hands the documentation of a completion item of a server to the IDE's documentation popup. */
    class TargetProvider : LookupElementDocumentationTargetProvider {
        override fun documentationTarget(psiFile: PsiFile, element: LookupElement, offset: Int): DocumentationTarget? =
            element.`object` as? LanguageServerDocumentationSymbol
    }
}
