package dev.j_a.ide.lsp.features.references.usage

import com.intellij.find.usages.api.Usage
import com.intellij.find.usages.api.UsageSearchParameters
import com.intellij.find.usages.api.UsageSearcher
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.util.AbstractQuery
import com.intellij.util.Processor
import com.intellij.util.Query
import dev.j_a.ide.lsp.features.references.symbol.LanguageServerSymbolSearchTarget

/** The usages of a language server symbol, asked from its server when the query runs. */
class LanguageServerUsagesQuery(val session: UsageSearchParameters) : AbstractQuery<Usage>() {
    override fun processResults(consumer: Processor<in Usage>): Boolean =
        runBlockingCancellable { referenceUsages() }.all { consumer.process(it) }
}

/** Answers the usage searches of [LanguageServerSymbolSearchTarget]s. */
class LanguageServerUsageSearcher : UsageSearcher {
    override fun collectSearchRequest(parameters: UsageSearchParameters): Query<out Usage>? =
        if (parameters.target is LanguageServerSymbolSearchTarget) LanguageServerUsagesQuery(parameters) else null
}
