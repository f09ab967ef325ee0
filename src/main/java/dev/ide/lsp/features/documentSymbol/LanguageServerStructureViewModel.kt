package dev.ide.lsp.features.documentSymbol

import com.intellij.ide.structureView.StructureViewModel
import com.intellij.ide.structureView.StructureViewModelBase
import com.intellij.ide.structureView.StructureViewTreeElement
import com.intellij.ide.util.treeView.smartTree.TreeElement
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiFile
import com.intellij.util.concurrency.ThreadingAssertions
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.ide.lsp.impl.CacheAccess
import dev.ide.lsp.impl.CacheKey
import org.eclipse.lsp4j.DocumentSymbol
import org.eclipse.lsp4j.DocumentSymbolParams
import org.eclipse.lsp4j.SymbolInformation
import org.eclipse.lsp4j.TextDocumentIdentifier
import org.eclipse.lsp4j.jsonrpc.messages.Either

/**
 * The "Structure" (structure-view) model, backed by the server's
 * `textDocument/documentSymbol` result.
 */
class LanguageServerStructureViewModel(
    private val configuration: LanguageServerConfiguration<*>,
    file: PsiFile,
    editor: Editor?,
) : StructureViewModelBase(file, editor, LanguageServerFileStructureTreeElement(configuration, file)),
    StructureViewModel.ElementInfoProvider {

    /**
     * Always show the `+` for the whole-file root. Every symbol node's
     * leaf-ness is decided by the server's result (no `children` ⇒ a leaf).
     */
    override fun isAlwaysShowsPlus(element: StructureViewTreeElement): Boolean =
        element is LanguageServerFileStructureTreeElement

    override fun isAlwaysLeaf(element: StructureViewTreeElement): Boolean {
        if (element is DocumentSymbolTreeElement) {
            return element.symbol.children.isNullOrEmpty()
        }
        return false
    }

    /**
     * Track the caret: collects the document symbols of the tree whose
     * range encloses the caret offset and returns the innermost of them (the last by start, the deepest on a tie).
     * Returns `null` without an editor or when no symbol encloses the caret.
     */
    override fun getCurrentEditorElement(): Any? {
        val editor = editor ?: return null
        val document = editor.document
        val offset = editor.caretModel.offset
        val enc = configuration.positionEncoding
        // Symbols enclosing the caret in tree order (outer before inner), then stably ordered by their start position.
        val sortKey = compareBy<DocumentSymbol>({ it.range.start.line }, { it.range.start.character })
        val matches = mutableListOf<DocumentSymbol>()
        for (c in root.children) {
            collectMatching(c, matches) { it.encloses(offset, document, enc) }
        }
        return matches.sortedWith(sortKey).lastOrNull()
    }

    /**
     * Walk [element]'s subtree recursively, adding the symbol of every
     * [DocumentSymbolTreeElement] that satisfies [predicate] to [into].
     */
    private fun collectMatching(
        element: TreeElement,
        into: MutableCollection<DocumentSymbol>,
        predicate: (DocumentSymbol) -> Boolean,
    ) {
        if (element is DocumentSymbolTreeElement && predicate(element.symbol)) {
            into.add(element.symbol)
        }
        if (element.children.isNotEmpty()) {
            for (c in element.children) if (c is DocumentSymbolTreeElement) collectMatching(c, into, predicate)
        }
    }

    companion object {
        /** Name part of the per-document cache keys. */
        private val CACHE_KEY: String = decode("", 69, intArrayOf(114, 43, 59, 66, 72, 77, 78))

        /** Decodes a string stored xor-encoded with [seed] and the rotating [keys]. */
        private fun decode(encoded: String, seed: Int, keys: IntArray): String {
            val chars = encoded.toCharArray()
            var i = 0
            while (i < chars.size) {
                chars[i] = (chars[i].code xor (seed xor keys[i % 7])).toChar()
                i++
            }
            return String(chars).intern()
        }

        /** Build the per-document cache key. */
        private fun cacheFor(documentUri: String): CacheKey =
            CacheAccess.createKey(CACHE_KEY, documentUri)

        internal fun getCachedSymbols(
            configuration: LanguageServerConfiguration<*>,
            documentUri: String,
        ): List<Either<SymbolInformation, DocumentSymbol>>? =
            CacheAccess.getCached(configuration, cacheFor(documentUri))

        /** Loads the document symbols of [documentUri] through the cache; must not run on the EDT. */
        internal suspend fun loadDocumentSymbols(
            configuration: LanguageServerConfiguration<*>,
            documentUri: String,
        ): List<Either<SymbolInformation, DocumentSymbol>> {
            ThreadingAssertions.assertBackgroundThread()
            return CacheAccess.loadCached(configuration.project, configuration, cacheFor(documentUri)) {
                configuration.sendRequestAsync { server ->
                    server.textDocumentService
                        .documentSymbol(DocumentSymbolParams(TextDocumentIdentifier(documentUri)))
                }
            }
        }
    }
}
