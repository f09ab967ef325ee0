package dev.ide.lsp.features.inlayHints

import com.intellij.codeInsight.hints.declarative.InlayActionData
import com.intellij.codeInsight.hints.declarative.StringInlayActionPayload
import dev.j_a.ide.lsp.api.json.LanguageServerGson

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
