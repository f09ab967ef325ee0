/*
 * Renders an inlay hint whose label is split into parts as one presentation list, with one text
 * node per part. Each node carries payload data that the collector builds from this configuration,
 * the hint and that part.
 */
package dev.ide.lsp.features.inlayHints

import com.intellij.codeInsight.hints.declarative.PresentationTreeBuilder
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import org.eclipse.lsp4j.InlayHint
import org.eclipse.lsp4j.InlayHintLabelPart

internal class HintPartsListBuilder(
    private val parts: List<InlayHintLabelPart>,
    private val collector: LanguageServerInlayHintsCollector,
    private val configuration: LanguageServerConfiguration<*>,
    private val hint: InlayHint
) {
    fun buildParts(builder: PresentationTreeBuilder) {
        builder.list {
            for (part in parts)
                // Parts are emitted in list order, and an empty parts list adds no text nodes.
                text(
                    part.value,
                    collector.createPayloadData(configuration, hint, part)
                )
        }
    }
}
