/*
 * A reference that holds the source symbols found for one range of an element until it is
 * resolved. resolveReference finds the configuration and runs LoadSymbolsLambda blocking but
 * cancellable. loadSymbols turns each source symbol into a LanguageServerTargetSymbol through its
 * search target lambda.
 */
package dev.j_a.ide.lsp.features.references.symbol

import com.intellij.model.Symbol
import com.intellij.model.psi.PsiSymbolReference
import com.intellij.openapi.application.readAction
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import dev.j_a.ide.lsp.api.*
import kotlinx.coroutines.coroutineScope

/** The reference at [rangeInElement] of [element]; it resolves to the [symbols] that are searchable at their server. */
class LanguageServerImplicitReference(
    val project: Project, private val configurationId: LanguageServerConfigurationId,
    override val element: PsiElement, override val rangeInElement: TextRange, private val symbols: List<LanguageServerSourceSymbol>,
) : PsiSymbolReference {
    /**
     * Resolves to an empty collection when the configuration can no longer be found for the
     * project.
     */
    override fun resolveReference(): Collection<Symbol> =
        configurationId.find(project)?.let { runBlockingCancellable { LoadSymbolsLambda(this@LanguageServerImplicitReference, it)(this) } }.orEmpty()

    fun pendingSymbols() = symbols

    suspend fun loadSymbols(project: Project, configuration: LanguageServerConfiguration<*>, symbols: List<LanguageServerSourceSymbol>) = coroutineScope {
        // A symbol is dropped when its document cannot be found or its search target lambda yields
        // null; the rest keep their input order.
        symbols.mapNotNull { symbol ->
            val document = readAction { symbol.documentUri.findDocument(project) } ?: return@mapNotNull null
            SymbolSearchTargetLambda(project, configuration, symbol, document)(this)?.let(::LanguageServerTargetSymbol)
        }
    }
}
