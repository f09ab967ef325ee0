package dev.j_a.ide.lsp.features.references.symbol

import com.intellij.find.usages.api.SearchTarget
import com.intellij.find.usages.api.UsageHandler

/** "Find Usages" target of a [symbol]; its usages come from `textDocument/references`. */
class LanguageServerSymbolSearchTarget(val symbol: LanguageServerSourceSymbol) : SearchTarget {
    override val usageHandler: UsageHandler get() = UsageHandlerLambda(this)()
}
