/*
 * An immutable record of where a server places a symbol: the server id, document URI, text range
 * and name. `of` builds one from a definition range, using the server's encoding to map the range
 * to offsets.
 */
package dev.j_a.ide.lsp.features.references.symbol

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import dev.j_a.ide.lsp.api.*
import dev.j_a.ide.lsp.api.features.definition.DocumentUriRange
import dev.j_a.ide.lsp.api.uri.DocumentUri

/** A symbol as the server placed it: its [name] at [documentTextRange] of [documentUri]. */
class LanguageServerSourceSymbol(
    val configurationId: LanguageServerConfigurationId, val documentUri: DocumentUri, val documentTextRange: TextRange, val name: String,
) {
    companion object {
        fun of(project: Project, configuration: LanguageServerConfiguration<*>, range: DocumentUriRange): LanguageServerSourceSymbol? {
            // Returns null when the document cannot be found.
            val document = range.documentUri.findDocument(project) ?: return null
            val textRange = configuration.positionEncoding.rangeToTextRange(document, range.range)
            // The name is the document text under the range, so a range covering "foo" gives the
            // name "foo".
            return LanguageServerSourceSymbol(configuration.id, range.documentUri, textRange, document.getText(textRange))
        }
    }
}
