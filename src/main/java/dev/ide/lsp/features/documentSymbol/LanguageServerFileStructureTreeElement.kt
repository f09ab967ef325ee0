package dev.ide.lsp.features.documentSymbol

import com.intellij.ide.structureView.StructureViewTreeElement
import com.intellij.ide.util.treeView.smartTree.TreeElement
import com.intellij.navigation.ItemPresentation
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.psi.PsiFile
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.uri.DocumentUri
import org.eclipse.lsp4j.DocumentSymbol

/** The root of the structure tree: the file, with the server's top-level document symbols as children. */
class LanguageServerFileStructureTreeElement(
    val configuration: LanguageServerConfiguration<*>,
    val file: PsiFile,
) : StructureViewTreeElement {
    override val value: Any get() = file

    override val presentation: ItemPresentation = object : ItemPresentation {
        override val presentableText: String get() = file.name
    }

    /** Loads the symbols off the EDT when the cache has none for the current document. */
    override val children: Array<out TreeElement>
        get() {
            val uri = DocumentUri.of(file.virtualFile ?: return emptyArray()).value
            val symbols = LanguageServerStructureViewModel.getCachedSymbols(configuration, uri)
                ?: runBlockingCancellable { loadDocumentSymbols(uri) }
            return symbols.map { either ->
                val symbol = either.right ?: either.left.let { DocumentSymbol(it.name, it.kind, it.location.range, it.location.range) }
                DocumentSymbolTreeElement(configuration, symbol)
            }.toTypedArray()
        }
}
