package dev.ide.lsp.features.semanticToken

import com.intellij.openapi.application.readAction
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VirtualFile
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.LanguageServerManager
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeatures
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatures
import dev.j_a.ide.lsp.api.uri.DocumentUri
import org.eclipse.lsp4j.Position
import org.eclipse.lsp4j.SemanticTokensLegend
import org.eclipse.lsp4j.SemanticTokensWithRegistrationOptions
import java.util.concurrent.ConcurrentHashMap

/**
 * Loads the semantic tokens of files: `semanticTokens/full` first, then `semanticTokens/full/delta`
 * against the previous result of the same server, and decodes them with the server's legend.
 */
class SemanticTokensService(val project: Project) {
    private class Previous(val configuration: LanguageServerConfiguration<*>, val resultId: String?, val data: List<Int>)

    private val previous = ConcurrentHashMap<String, Previous>()

    suspend fun loadSemanticTokens(file: VirtualFile, document: Document): SemanticTokensResult? {
        val configuration = LanguageServerManager.getInstance(project).findServerConfigurations {
            it.isSupported(file, ServerFeatures.TextDocument.semanticTokens, ClientFeatures.TextDocument.semanticTokens)
        }.firstOrNull() ?: return null
        val options = configuration.getValueIfSupported(file, ServerFeatures.TextDocument.semanticTokens, ClientFeatures.TextDocument.semanticTokens)
            ?: return null
        val versioned = readAction { DocumentUri.versioned(file, document) }
        val identifier = DocumentUri.of(file).asIdentifier()
        val last = previous[identifier.uri]?.takeIf { it.configuration == configuration && it.resultId != null }
        val deltaSupported = options.full?.let { it.isRight && it.right.delta == true } == true

        val resultId: String?
        val data: List<Int>
        if (last != null && deltaSupported) {
            val answer = configuration.sendRequestAsync { SemanticTokensDeltaRequest(identifier, last.resultId!!).send(it) }
            if (answer.isLeft) {
                resultId = answer.left.resultId
                data = answer.left.data
            } else {
                resultId = answer.right.resultId
                data = applyEdits(last.data, answer.right)
            }
        } else {
            val answer = configuration.sendRequestAsync { SemanticTokensRequest(identifier).send(it) }
            resultId = answer.resultId
            data = answer.data
        }
        previous[identifier.uri] = Previous(configuration, resultId, data)
        val tokens = readAction { decode(data, options.legend, document, configuration) }
        return SemanticTokensResult(versioned, tokens, last != null && deltaSupported)
    }

    /** Applies the edits of a delta to the previous data; each edit's start counts in the previous data. */
    private fun applyEdits(data: List<Int>, delta: org.eclipse.lsp4j.SemanticTokensDelta): List<Int> {
        val result = data.toMutableList()
        for (edit in delta.edits.sortedByDescending { it.start }) {
            result.subList(edit.start, edit.start + edit.deleteCount).clear()
            result.addAll(edit.start, edit.data.orEmpty())
        }
        return result
    }

    /** Decodes the relative tokens (5 numbers each) into document ranges with the legend's names. */
    private fun decode(data: List<Int>, legend: SemanticTokensLegend, document: Document, configuration: LanguageServerConfiguration<*>): List<SemanticToken> {
        val encoding = configuration.positionEncoding
        val tokens = ArrayList<SemanticToken>(data.size / 5)
        var line = 0
        var character = 0
        for (i in 0 until data.size / 5 * 5 step 5) {
            if (data[i] != 0) character = 0
            line += data[i]
            character += data[i + 1]
            val start = encoding.positionToOffset(document, Position(line, character))
            val end = encoding.positionToOffset(document, Position(line, character + data[i + 2]))
            val type = legend.tokenTypes.getOrNull(data[i + 3]) ?: continue
            val modifiers = legend.tokenModifiers.filterIndexed { bit, _ -> data[i + 4] and (1 shl bit) != 0 }
            tokens.add(SemanticToken(TextRange(start, end), type, modifiers, textAttributesKey(type, modifiers)))
        }
        return tokens
    }

    companion object {
        fun getInstance(project: Project): SemanticTokensService = project.service()
    }
}
