/*
 * Finds usages of a language server symbol. The searcher answers only for a
 * LanguageServerSymbolSearchTarget, and returns a query that, when processed, blocks cancellably
 * on referenceUsages() and hands each usage to the consumer.
 */
package dev.j_a.ide.lsp.features.references.usage

import com.intellij.find.usages.api.*
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.util.*
import dev.j_a.ide.lsp.features.references.symbol.LanguageServerSymbolSearchTarget

class LanguageServerUsagesQuery(val parameters: UsageSearchParameters) : AbstractQuery<Usage>() {
    /**
     * all stops at the first usage the consumer rejects and then returns false. It returns true
     * when every usage is accepted, and also when there are none.
     */
    override fun processResults(consumer: Processor<in Usage>): Boolean =
        runBlockingCancellable { referenceUsages() }.all { consumer.process(it) }
}

class LanguageServerUsageSearcher : UsageSearcher {
    override fun collectSearchRequest(parameters: UsageSearchParameters): Query<out Usage>? =
        if (parameters.target is LanguageServerSymbolSearchTarget) LanguageServerUsagesQuery(parameters) else null
}
