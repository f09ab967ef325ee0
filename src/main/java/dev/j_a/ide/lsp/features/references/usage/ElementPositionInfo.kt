/*
 * Gathers, on invocation, three facts about the element at an offset: the position of the offset
 * itself, the identifier's range and the element's name. Both positions go through the
 * configuration's position encoding, so their units match what the server was configured for.
 * Syntax support decides the range and the name from the PSI file. Callers receive them together
 * as a Triple, in that order.
 */
package dev.j_a.ide.lsp.features.references.usage

import com.intellij.openapi.editor.Document
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.descriptor.customization.ClientLanguageSyntaxSupport
import dev.j_a.ide.lsp.positionEncoding.toRange
import org.eclipse.lsp4j.Position
import org.eclipse.lsp4j.Range

internal class ElementPositionInfo(
    private val configuration: LanguageServerConfiguration<*>,
    private val document: Document,
    private val offset: Int,
    private val syntaxSupport: ClientLanguageSyntaxSupport,
    private val file: PsiFile,
) : () -> Triple<Position, Range, String> {

    override fun invoke(): Triple<Position, Range, String> {
        val start = configuration.positionEncoding.toPosition(document, offset)
        // An empty range at the offset is used when no element range is known
        val identifierRange = toRange(
            configuration.positionEncoding,
            document,
            syntaxSupport.findElementRange(file, offset) ?: TextRange(offset, offset),
        )
        val elementName = syntaxSupport.findElementName(file, offset, document)
        return Triple(start, identifierRange, elementName)
    }
}
