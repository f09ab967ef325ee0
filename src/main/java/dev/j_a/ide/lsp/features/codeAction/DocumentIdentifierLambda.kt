package dev.j_a.ide.lsp.features.codeAction

import com.intellij.psi.PsiFile
import dev.j_a.ide.lsp.api.uri.DocumentUri
import org.eclipse.lsp4j.TextDocumentIdentifier

/** Converts the supplied [file] into a [TextDocumentIdentifier], or returns null when the file has no URI. */
internal class DocumentIdentifierLambda(
    private val file: PsiFile,
) : () -> TextDocumentIdentifier? {
    override fun invoke(): TextDocumentIdentifier? = DocumentUri.of(file)?.asIdentifier()
}
