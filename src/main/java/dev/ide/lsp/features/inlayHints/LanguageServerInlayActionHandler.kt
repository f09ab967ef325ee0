package dev.ide.lsp.features.inlayHints

import com.intellij.codeInsight.hints.declarative.InlayActionData
import com.intellij.codeInsight.hints.declarative.InlayActionHandler
import com.intellij.codeInsight.hints.declarative.InlayActionPayload
import com.intellij.codeInsight.hints.declarative.StringInlayActionPayload
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import dev.j_a.ide.lsp.api.LanguageServerConfigurationId
import dev.j_a.ide.lsp.api.LanguageServerManager
import dev.j_a.ide.lsp.api.json.LanguageServerGson
import dev.j_a.ide.lsp.api.uri.DocumentUri
import org.eclipse.lsp4j.Location

private const val payloadType = ""

/**
 * Encode this payload as JSON into an [InlayActionData].
 */
internal fun LanguageServerInlayActionPayload.encodeInlayPayload(): InlayActionData {
    return InlayActionData(
        StringInlayActionPayload(LanguageServerGson.defaultGson.toJson(this)),
        payloadType,
    )
}

/**
 * Decode a [StringInlayActionPayload] into the typed [LanguageServerInlayActionPayload].
 */
internal fun decodePayload(
    payload: StringInlayActionPayload,
): LanguageServerInlayActionPayload? {
    return LanguageServerGson.defaultGson.fromJson(payload.text, LanguageServerInlayActionPayload::class.java)
}

/** What clicking an inlay hint part follows: the [location] of the part, given by the server [configurationId]. */
internal data class LanguageServerInlayActionPayload(val configurationId: LanguageServerConfigurationId, val location: Location)

/** Navigates to the location of the inlay hint part that was clicked. */
class LanguageServerInlayActionHandler : InlayActionHandler {
    override fun handleClick(editor: Editor, payload: InlayActionPayload) {
        val project = editor.project ?: return
        val data = decodePayload(payload as? StringInlayActionPayload ?: return) ?: return
        val configuration = LanguageServerManager.getInstance(project).findServerConfiguration(data.configurationId) ?: return
        val file = DocumentUri.of(data.location.uri).findFile() ?: return
        val document = FileDocumentManager.getInstance().getDocument(file) ?: return
        val offset = configuration.positionEncoding.positionToOffset(document, data.location.range.start)
        OpenFileDescriptor(project, file, offset).navigate(true)
    }
}
