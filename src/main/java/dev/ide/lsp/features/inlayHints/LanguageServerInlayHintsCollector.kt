/*
 * Supplies inlay hints from language servers to the declarative inlay API. The provider creates
 * one collector per editor. For every server that supports inlay hints on both its side and the
 * client side, the collector requests hints over the whole document. It drops kinds turned off for
 * the file's language and adds one presentation per hint at the hint's offset. Plain text labels
 * and label parts go to separate builders, which receive the collector and the configuration.
 * createPayloadData turns a part's location and the server id into an encoded action payload.
 */
package dev.ide.lsp.features.inlayHints

import com.intellij.codeInsight.hints.declarative.*
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile
import dev.j_a.ide.lsp.api.*
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeatures
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatures
import dev.j_a.ide.lsp.api.uri.DocumentUri
import org.eclipse.lsp4j.*

class LanguageServerInlayHintsProvider : InlayHintsProvider {
    override fun createCollector(file: PsiFile, editor: Editor) = LanguageServerInlayHintsCollector(editor)
}

/** Adds the servers' inlay hints of the editor's text, leaving out the kinds turned off in [LanguageServerInlayHintSettings]. */
class LanguageServerInlayHintsCollector(private val editor: Editor) : OwnBypassCollector {
    override fun collectHintsForFile(file: PsiFile, sink: InlayTreeSink) {
        val document = editor.document
        val settings = LanguageServerInlayHintSettings.getInstance().state
        val identifier = DocumentUri.of(file.virtualFile).asIdentifier()
        for (configuration in LanguageServerManager.getInstance(file.project).findServerConfigurations {
            it.isSupported(file.virtualFile, ServerFeatures.TextDocument.inlayHint, ClientFeatures.TextDocument.inlayHint)
        }) {
            // The range runs from offset 0 to the text length and is converted with this server's
            // position encoding, so each server is asked for the hints of the whole document.
            val range = configuration.positionEncoding.toLspRange(document, TextRange(0, document.textLength))
            // A null answer skips only this server; the remaining configurations are still asked.
            val hints = runBlockingCancellable { configuration.sendRequestAsync(InlayHintRequest(InlayHintParams(identifier, range))::send) } ?: continue
            for (hint in hints) {
                // Hints that carry no kind are always shown, because the settings check runs only
                // when a kind is present.
                if (hint.kind != null && !settings.isEnabled(file.language, hint.kind)) continue
                val offset = configuration.positionEncoding.positionToOffset(document, hint.position)
                val tooltip = hint.tooltip?.let { if (it.isLeft) it.left else it.right.value }
                // The second position argument is true only for Type hints, which ties them to the
                // text before the offset; parameter and kind-less hints pass false.
                sink.addPresentation(InlineInlayPosition(offset, hint.kind == InlayHintKind.Type), tooltip, true) {
                    // A label given as a single string goes to the text builder; a list of label
                    // parts goes to the parts builder, which also gets the whole hint.
                    if (hint.label.isLeft) HintTextBuilder(hint, this@LanguageServerInlayHintsCollector, configuration).buildText(this)
                    else HintPartsListBuilder(hint.label.right, this@LanguageServerInlayHintsCollector, configuration, hint).buildParts(this)
                }
            }
        }
    }

    /**
     * Yields null when there is no part or the part has no location, so only label parts with a
     * location get a payload.
     */
    fun createPayloadData(configuration: LanguageServerConfiguration<*>, hint: InlayHint, part: InlayHintLabelPart?) =
        part?.location?.let { LanguageServerInlayActionPayload(configuration.id, it).encodeInlayPayload() }
}
