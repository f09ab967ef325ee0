/*
 * Asks each configured language server for the document's colors and turns them into clickable
 * inline color swatches. Colors from one server that start at the same position are merged into a
 * single inlay. Each swatch, when clicked, hands its color information, the server's id and the
 * document identifier to the inlay collector, which drives the presentation request and apply
 * steps.
 */
package dev.ide.lsp.features.documentColor

import com.intellij.codeInsight.hints.InlayHintsSink
import com.intellij.codeInsight.hints.presentation.SequencePresentation
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.uri.DocumentUri
import org.eclipse.lsp4j.ColorInformation
import org.eclipse.lsp4j.DocumentColorParams
import org.eclipse.lsp4j.Position
import org.eclipse.lsp4j.TextDocumentIdentifier

internal class DocumentColorCollector(
    private val file: VirtualFile,
    private val configurations: Collection<LanguageServerConfiguration<*>>,
    private val document: Document,
    private val sink: InlayHintsSink,
    private val startOffset: Int,
    private val endOffset: Int,
    private val collector: DocumentColorInlayCollector,
    private val project: Project,
    private val editor: Editor,
) {
    suspend fun collect(
    ) {
        // One identifier and one params object are shared by every server's request.
        val identifier: TextDocumentIdentifier = DocumentUri.of(file).asIdentifier()
        val params = DocumentColorParams(
            /* textDocument = */ identifier,
        )
        for (configuration: LanguageServerConfiguration<*> in configurations) {
            // When the request yields null, this server contributes no inlays and the loop moves
            // to the next one.
            val colors = configuration.sendRequestAsync(ColorInformationRequest(params)::invoke) ?: continue
            val documentColorSupport =
                configuration.descriptor.clientCustomization.documentColorSupport
            val groupedColors: Map<Position, List<ColorInformation>> =
                colors.groupBy { it.range.start }
            for ((position: Position, colorInformationItems: List<ColorInformation>) in groupedColors) {
                if (colorInformationItems.isEmpty()) continue

                val inlayPresentations =
                    colorInformationItems.map { colorInformationItem: ColorInformation ->
                        val inlayPresentation = ColorInlayPresentation(
                            color = colorInformationItem.color.asJavaColor(),
                            startOffset = startOffset,
                            endOffset = endOffset
                        )
                        // Wrapping with the hover reference makes the swatch react to clicks, each
                        // click carrying this item's own color information.
                        collector.factory.referenceOnHover(inlayPresentation) { event, _ ->
                            collector.handleColorInlayClick(
                                project = project,
                                configurationId = configuration.id,
                                documentColorSupport = documentColorSupport,
                                editor = editor,
                                textDocument = identifier,
                                colorInformation = colorInformationItem,
                                mouseEvent = event,
                            )
                        }
                    }

                // A single swatch is used as-is, with no sequence wrapper.
                val presentation = if (inlayPresentations.size == 1) {
                    inlayPresentations.single()
                } else {
                    SequencePresentation(inlayPresentations)
                }

                // The protocol position is converted with this server's own position encoding,
                // since servers may differ.
                val offset =
                    configuration.positionEncoding.positionToOffset(document, position)
                sink.addInlineElement(
                    offset = offset,
                    relatesToPrecedingText = true,
                    presentation = presentation,
                    placeAtTheEndOfLine = false
                )
            }
        }
    }
}
