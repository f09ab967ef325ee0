/*
 * Zero-argument function that converts the symbol's document text range into a language server
 * Range using the configuration's position encoding; SymbolSearchTargetLambda runs it inside a
 * read action.
 */
package dev.j_a.ide.lsp.features.references.symbol

import com.intellij.openapi.editor.Document
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.positionEncoding.toRange
import org.eclipse.lsp4j.Range

/** Document range of the symbol range in the document. */
internal class DocumentRangeLambda(private val configuration: LanguageServerConfiguration<*>, private val document: Document, private val symbol: LanguageServerSourceSymbol
) : Function0<Range> {
  override fun invoke(): Range {
    return toRange(configuration.positionEncoding, document, symbol.documentTextRange)
  }
}
