package dev.ide.lsp.features.documentSymbol

import com.intellij.ide.structureView.StructureViewTreeElement
import com.intellij.ide.util.treeView.smartTree.TreeElement
import com.intellij.navigation.ItemPresentation
import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.*
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.uri.DocumentUri
import dev.j_a.ide.lsp.positionEncoding.PositionEncoding
import org.eclipse.lsp4j.DocumentSymbol

/** A node of the structure tree for one document symbol; its children are the symbol's children. */
class DocumentSymbolTreeElement(private val configuration: LanguageServerConfiguration<*>, private val file: VirtualFile, val symbol: DocumentSymbol) : StructureViewTreeElement {
    override val value get() = symbol

    override val presentation = object : ItemPresentation {
        override val presentableText get() = symbol.name
        override val locationString: String? get() = symbol.detail
        override fun getIcon(unused: Boolean) = configuration.descriptor.clientCustomization.symbolKindSupport.icon(symbol.kind)
    }

    override val children get() = symbol.children.orEmpty().map { DocumentSymbolTreeElement(configuration, file, it) }.toTypedArray()

    override fun canNavigate() = true

    /** Moves the caret to the symbol's selection range. */
    override fun navigate(requestFocus: Boolean) {
        val document = FileDocumentManager.getInstance().getDocument(file) ?: return
        OpenFileDescriptor(configuration.project, file, configuration.positionEncoding.positionToOffset(document, symbol.selectionRange.start)).navigate(requestFocus)
    }
}

/** The root of the structure tree: the file, with the server's top-level document symbols as children. */
class LanguageServerFileStructureTreeElement(val configuration: LanguageServerConfiguration<*>, val file: PsiFile) : StructureViewTreeElement {
    override val value get() = file

    override val presentation = object : ItemPresentation {
        override val presentableText get() = file.name
    }

    /** Loads the symbols (off the EDT) when the cache has none for the current document. */
    override val children: Array<out TreeElement>
        get() {
            val uri = DocumentUri.of(file.virtualFile).value
            val symbols = LanguageServerStructureViewModel.getCachedSymbols(configuration, uri) ?: runBlockingCancellable { loadDocumentSymbols(uri) }
            return symbols.map { DocumentSymbolTreeElement(configuration, file.virtualFile, it.right ?: it.left.run { DocumentSymbol(name, kind, location.range, location.range) }) }.toTypedArray()
        }
}

/** Whether the symbol's whole range (start and end included) holds [offset] of [document]. */
internal fun DocumentSymbol.encloses(offset: Int, document: Document, encoding: PositionEncoding) =
    encoding.rangeToTextRange(document, range).let { offset >= it.startOffset && offset <= it.endOffset }
