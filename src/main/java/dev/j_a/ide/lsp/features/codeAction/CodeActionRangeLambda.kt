package dev.j_a.ide.lsp.features.codeAction

import com.intellij.openapi.editor.Document
import com.intellij.psi.PsiFile
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import org.eclipse.lsp4j.Range

/** Resolves the [org.eclipse.lsp4j.Range] for the supplied [file] and [offset] using the client-customised request-range hook before position encoding. */
internal class CodeActionRangeLambda(
    private val configuration: LanguageServerConfiguration<*>,
    private val document: Document,
    private val offset: Int,
    private val file: PsiFile,
) : () -> Range {
    override fun invoke(): Range {
        val rangeForCodeActionRequest =
            configuration.descriptor.clientCustomization.codeActionSupport
                .codeActionRequestRange(document, offset, file)
        return configuration.positionEncoding.toLspRange(document, rangeForCodeActionRequest)
    }
}
