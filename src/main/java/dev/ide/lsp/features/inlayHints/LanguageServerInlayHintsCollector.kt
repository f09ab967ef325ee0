package dev.ide.lsp.features.inlayHints

import com.intellij.codeInsight.hints.declarative.InlayActionData
import com.intellij.codeInsight.hints.declarative.InlayTreeSink
import com.intellij.codeInsight.hints.declarative.InlineInlayPosition
import com.intellij.codeInsight.hints.declarative.OwnBypassCollector
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.psi.PsiFile
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.LanguageServerManager
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeatures
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatures
import dev.j_a.ide.lsp.api.uri.DocumentUri
import com.intellij.openapi.util.TextRange
import org.eclipse.lsp4j.InlayHint
import org.eclipse.lsp4j.InlayHintKind
import org.eclipse.lsp4j.InlayHintLabelPart
import org.eclipse.lsp4j.InlayHintParams

/**
 * Adds the language servers' inlay hints of the editor's text at their positions, leaving out the
 * kinds turned off in [LanguageServerInlayHintSettings].
 */
class LanguageServerInlayHintsCollector(private val editor: Editor) : OwnBypassCollector {
    override fun collectHintsForFile(file: PsiFile, sink: InlayTreeSink) {
        val virtualFile = file.virtualFile ?: return
        val document = editor.document
        val settings = LanguageServerInlayHintSettings.getInstance().state
        val configurations = LanguageServerManager.getInstance(file.project).findServerConfigurations {
            it.isSupported(virtualFile, ServerFeatures.TextDocument.inlayHint, ClientFeatures.TextDocument.inlayHint)
        }
        val identifier = DocumentUri.of(virtualFile).asIdentifier()
        for (configuration in configurations) {
            val range = configuration.positionEncoding.toLspRange(document, TextRange(0, document.textLength))
            val hints = runBlockingCancellable {
                configuration.sendRequestAsync(InlayHintRequest(InlayHintParams(identifier, range))::send)
            } ?: continue
            for (hint in hints) {
                if (hint.kind != null && !settings.isEnabled(file.language, hint.kind)) continue
                val offset = configuration.positionEncoding.positionToOffset(document, hint.position)
                val tooltip = hint.tooltip?.let { if (it.isLeft) it.left else it.right.value }
                sink.addPresentation(InlineInlayPosition(offset, hint.kind == InlayHintKind.Type), tooltip, true) {
                    if (hint.label.isLeft) HintTextBuilder(hint, this@LanguageServerInlayHintsCollector, configuration).buildText(this)
                    else HintPartsListBuilder(hint.label.right, this@LanguageServerInlayHintsCollector, configuration, hint).buildParts(this)
                }
            }
        }
    }

    /** The payload of a label [part] with a location to navigate to, or null. */
    fun createPayloadData(configuration: LanguageServerConfiguration<*>, hint: InlayHint, part: InlayHintLabelPart?): InlayActionData? {
        val location = part?.location ?: return null
        return LanguageServerInlayActionPayload(configuration.id, location).encodeInlayPayload()
    }
}
