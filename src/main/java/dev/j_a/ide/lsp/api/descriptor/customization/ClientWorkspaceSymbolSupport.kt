package dev.j_a.ide.lsp.api.descriptor.customization

import org.eclipse.lsp4j.SymbolKind

/** Which workspace symbols the client offers in "Go to Class" and "Go to Symbol". */
open class ClientWorkspaceSymbolSupport {
    open fun showInGotoClass(kind: SymbolKind?): Boolean = kind in classKinds

    open fun showInGotoSymbol(kind: SymbolKind?): Boolean = true

    private companion object {
        val classKinds = setOf(SymbolKind.Class, SymbolKind.Interface, SymbolKind.Struct, SymbolKind.Enum)
    }
}
