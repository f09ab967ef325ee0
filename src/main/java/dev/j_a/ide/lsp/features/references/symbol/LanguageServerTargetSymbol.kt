package dev.j_a.ide.lsp.features.references.symbol

import com.intellij.find.usages.symbol.SearchTargetSymbol

/** A symbol that a reference resolves to; its usages are searched through [searchTarget]. */
class LanguageServerTargetSymbol(override val searchTarget: LanguageServerSymbolSearchTarget) : SearchTargetSymbol {
    override fun toString(): String = searchTarget.symbol.name
}
