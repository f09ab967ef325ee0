/*
 * Gives a navigation item's icon by asking its server's client customization to map the item's
 * symbol kind.
 */
package dev.ide.lsp.features.workspaceSymbol

import javax.swing.Icon

internal class SymbolIconProvider(
        private val item: LanguageServerNavigationItem,
) : () -> Icon {
    override operator fun invoke(): Icon =
        with(item) {
            serverConfiguration.descriptor.clientCustomization.symbolKindSupport.icon(symbolKind)
        }
}
