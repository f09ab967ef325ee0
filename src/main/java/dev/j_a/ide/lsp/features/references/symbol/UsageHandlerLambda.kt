/*
 * Zero-argument function that builds a usage handler for the symbol held by a search target.
 */
package dev.j_a.ide.lsp.features.references.symbol

internal class UsageHandlerLambda(private val target: LanguageServerSymbolSearchTarget) : Function0<LanguageServerSymbolUsageHandler> {
  override fun invoke(): LanguageServerSymbolUsageHandler {
    return LanguageServerSymbolUsageHandler(target.symbol)
  }
}
