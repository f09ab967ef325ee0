/*
 * Links a source symbol to Find Usages. The search target creates a usage handler whose search
 * string is the symbol's name, and LanguageServerTargetSymbol exposes the search target and prints
 * as that name.
 */
package dev.j_a.ide.lsp.features.references.symbol

import com.intellij.find.usages.api.*
import com.intellij.find.usages.symbol.SearchTargetSymbol

/** "Find Usages" target of a [symbol]; its usages come from `textDocument/references`. */
class LanguageServerSymbolSearchTarget(val symbol: LanguageServerSourceSymbol) : SearchTarget {
    /**
     * A new handler is built on every read of this property.
     */
    override val usageHandler: UsageHandler get() = UsageHandlerLambda(this)()
}

class LanguageServerSymbolUsageHandler(private val symbol: LanguageServerSourceSymbol) : UsageHandler {
    override val searchString: String get() = symbol.name
}

class LanguageServerTargetSymbol(override val searchTarget: LanguageServerSymbolSearchTarget) : SearchTargetSymbol {
    override fun toString() = searchTarget.symbol.name
}
