package dev.ide.lsp.features.semanticToken

import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.util.TextRange
import org.eclipse.lsp4j.VersionedTextDocumentIdentifier

/** A decoded token: its range in the document, its type and modifiers from the server's legend. */
data class SemanticToken(
    val range: TextRange,
    val type: String,
    val modifiers: List<String>,
    val textAttributes: TextAttributesKey?,
)

/** The decoded tokens of a document version; [loadedByDelta] tells that they came as edits of the previous result. */
class SemanticTokensResult(
    val documentIdentifier: VersionedTextDocumentIdentifier,
    val tokens: List<SemanticToken>,
    val loadedByDelta: Boolean,
)
