package dev.j_a.ide.lsp.features.references.symbol

import com.intellij.find.usages.api.UsageHandler

class LanguageServerSymbolUsageHandler(private val symbol: LanguageServerSourceSymbol) : UsageHandler {
    override val searchString: String get() = symbol.name
}
