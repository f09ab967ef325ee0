/*
 * Loads and decodes semantic tokens for files. It uses the first server that supports them. The
 * previous map, keyed by document URI, remembers per file which server answered last, its result
 * id and the raw integers. This lets the next load request only a delta when the same server
 * allows it. Every load replaces or removes that entry, and the integers are then decoded into
 * document ranges under a read action.
 */
package dev.ide.lsp.features.semanticToken

import com.intellij.openapi.application.readAction
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VirtualFile
import dev.j_a.ide.lsp.api.*
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeatures
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatures
import dev.j_a.ide.lsp.api.uri.DocumentUri
import org.eclipse.lsp4j.*
import java.util.concurrent.ConcurrentHashMap

/**
 * Loads the semantic tokens of files: `semanticTokens/full` first, then `semanticTokens/full/delta`
 * against the previous result of the same server, and decodes them with the server's legend.
 */
class SemanticTokensService(val project: Project) {
    /**
     * A delta request needs the result id to send and the old integers to patch, and both are only
     * valid for the same server.
     */
    private class Previous(val configuration: LanguageServerConfiguration<*>, val resultId: String, val data: List<Int>)

    private val previous = ConcurrentHashMap<String, Previous>()

    suspend fun loadSemanticTokens(file: VirtualFile, document: Document): SemanticTokensResult? {
        val serverFeature = ServerFeatures.TextDocument.semanticTokens
        val clientFeature = ClientFeatures.TextDocument.semanticTokens
        val configuration = LanguageServerManager.getInstance(project).findServerConfigurations { it.isSupported(file, serverFeature, clientFeature) }.firstOrNull() ?: return null
        val options = configuration.getValueIfSupported(file, serverFeature, clientFeature) ?: return null
        val versioned = readAction { DocumentUri.versioned(file, document) }
        val identifier = DocumentUri.of(file).asIdentifier()
        /**
         * The stored result is used only when it came from this very configuration and the
         * server's full option has delta set to true; any other case falls back to a full request.
         */
        val last = previous[identifier.uri]?.takeIf { it.configuration == configuration && options.full?.right?.delta == true }
        val (resultId, data) = if (last != null) {
            val answer = configuration.sendRequestAsync { SemanticTokensDeltaRequest(identifier, last.resultId).send(it) }
            // A delta answer is either a complete token set (left), taken as is, or a list of
            // edits (right) patched into the stored data.
            if (answer.isLeft) answer.left.resultId to answer.left.data else answer.right.resultId to applyEdits(last.data, answer.right)
        } else {
            configuration.sendRequestAsync { SemanticTokensRequest(identifier).send(it) }.let { it.resultId to it.data }
        }
        /**
         * A missing result id drops the entry, so the next load of this file asks for full tokens
         * again.
         */
        if (resultId != null) previous[identifier.uri] = Previous(configuration, resultId, data) else previous.remove(identifier.uri)
        /**
         * loadedByDelta is true whenever a delta request was sent, even if the server replied with
         * complete tokens.
         */
        return SemanticTokensResult(versioned, readAction { decode(data, options.legend, document, configuration) }, last != null)
    }

    /** Applies the edits of a delta to the previous data; each edit's start counts in the previous data. */
    private fun applyEdits(data: List<Int>, delta: SemanticTokensDelta) = data.toMutableList().apply {
        // Edits are applied from the highest start down, so every start still indexes the previous
        // data. For example, deleting 5 at 0 and inserting at 10 works because index 10 is handled
        // before the shift at 0.
        for (edit in delta.edits.sortedByDescending { it.start }) {
            subList(edit.start, edit.start + edit.deleteCount).clear()
            addAll(edit.start, edit.data.orEmpty())
        }
    }

    /** Decodes the relative tokens (5 numbers each) into document ranges with the legend's names. */
    private fun decode(data: List<Int>, legend: SemanticTokensLegend, document: Document, configuration: LanguageServerConfiguration<*>): List<SemanticToken> {
        val encoding = configuration.positionEncoding
        var line = 0
        var character = 0
        // Integer division ignores any trailing numbers that do not fill a group of five.
        return (0 until data.size / 5).mapNotNull { t ->
            val i = t * 5
            if (data[i] != 0) character = 0
            line += data[i]
            character += data[i + 1]
            val start = encoding.positionToOffset(document, Position(line, character))
            // The end is the start character plus the length on the same line, converted with the
            // server's encoding.
            val end = encoding.positionToOffset(document, Position(line, character + data[i + 2]))
            // A type index outside the legend drops the token.
            val type = legend.tokenTypes.getOrNull(data[i + 3]) ?: return@mapNotNull null
            // Bit n of the fifth number selects legend modifier n; for example 5 selects modifiers
            // 0 and 2.
            val modifiers = legend.tokenModifiers.filterIndexed { bit, _ -> data[i + 4] and (1 shl bit) != 0 }
            SemanticToken(TextRange(start, end), type, modifiers, textAttributesKey(type, modifiers))
        }
    }

    companion object {
        fun getInstance(project: Project): SemanticTokensService = project.service()
    }
}
