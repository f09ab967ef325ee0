/*
 * Applies a color presentation to the editor's document. Additional edits are first turned into
 * range markers, then the main edit is applied, and last the additional edits are applied at
 * wherever their markers now sit. Building the markers before the main edit lets ranges given in
 * pre-edit coordinates follow any shift the main edit causes.
 */
package dev.ide.lsp.features.documentColor

import com.intellij.openapi.editor.Editor
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.ide.lsp.features.documentSynchronization.TextEdits
import dev.j_a.ide.lsp.positionEncoding.rangeToTextRange
import org.eclipse.lsp4j.ColorInformation
import org.eclipse.lsp4j.ColorPresentation

internal class ColorPresentationApplier(
    private val editor: Editor,
    private val presentation: ColorPresentation,
    private val configuration: LanguageServerConfiguration<*>,
    private val information: ColorInformation,
) {
    fun applyPresentation() {
        val document = editor.document
        // A null list of additional edits becomes an empty list, which skips the final step.
        val additionalTextEdits = presentation.additionalTextEdits?.map {
            document.createRangeMarker(
                configuration.positionEncoding.rangeToTextRange(document, it.range)
            ) to it.newText
        } ?: emptyList()
        // An explicit text edit takes priority over the label, and is converted with the server's
        // position encoding.
        if (presentation.textEdit != null) {
            TextEdits.applyTextEditsInWriteAction(
                document = document,
                positionEncoding = configuration.positionEncoding,
                textEdits = listOf(presentation.textEdit)
            )
        } else {
            // No text edit given: replace the color's range with the presentation label
            val offsets = configuration.positionEncoding
                .rangeToTextRange(document, information.range)
            editor.document.replaceString(
                offsets.startOffset,
                offsets.endOffset,
                presentation.label,
            )
        }

        // Each marker's current range is replaced by its paired new text.
        if (additionalTextEdits.isNotEmpty()) {
            TextEdits.applyRangeMarkersWithTextInWriteAction(document, additionalTextEdits)
        }
    }
}
