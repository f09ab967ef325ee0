/*
 * Renders an inlay hint whose label is plain text as a single text node, reading the string side
 * of the label's Either.
 */
package dev.ide.lsp.features.inlayHints

import com.intellij.codeInsight.hints.declarative.PresentationTreeBuilder
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import org.eclipse.lsp4j.InlayHint

internal class HintTextBuilder(
    private val hint: InlayHint,
    private val collector: LanguageServerInlayHintsCollector,
    private val configuration: LanguageServerConfiguration<*>
) {
    fun buildText(builder: PresentationTreeBuilder) {
        // The payload is built with a null part because the whole label is one piece.
        builder.text(
            hint.label.left,
            collector.createPayloadData(configuration, hint, null)
        )
    }
}
