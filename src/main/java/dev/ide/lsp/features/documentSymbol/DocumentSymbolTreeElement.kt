package dev.ide.lsp.features.documentSymbol

import com.intellij.ide.structureView.StructureViewTreeElement
import com.intellij.ide.util.treeView.smartTree.TreeElement
import com.intellij.navigation.ItemPresentation
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import org.eclipse.lsp4j.DocumentSymbol
import javax.swing.Icon

/** A node of the structure tree for one document symbol; its children are the symbol's children. */
class DocumentSymbolTreeElement(
    private val configuration: LanguageServerConfiguration<*>,
    val symbol: DocumentSymbol,
) : StructureViewTreeElement {
    override val value: Any get() = symbol

    override val presentation: ItemPresentation = object : ItemPresentation {
        override val presentableText: String get() = symbol.name
        override val locationString: String? get() = symbol.detail
        override fun getIcon(unused: Boolean): Icon =
            configuration.descriptor.clientCustomization.symbolKindSupport.icon(symbol.kind)
    }

    override val children: Array<out TreeElement>
        get() = symbol.children.orEmpty().map { DocumentSymbolTreeElement(configuration, it) }.toTypedArray()
}
