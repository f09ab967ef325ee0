/*
 * Gathers the client-side support objects consulted for one server, each a default instance
 * created when the customization is built. A descriptor can return a subclass that overrides only
 * the vals it wants to change and keeps the defaults for the rest.
 */
package dev.j_a.ide.lsp.api.descriptor.customization

import dev.j_a.ide.lsp.api.features.hierarchy.callHierarchy.LanguageServerCallHierarchySupport
import dev.j_a.ide.lsp.api.features.hierarchy.typeHierarchy.LanguageServerTypeHierarchySupport

open class LanguageServerClientCustomization {
    open val languageSyntaxSupport: ClientLanguageSyntaxSupport = ClientLanguageSyntaxSupport()
    open val windowUserInterfaceSupport: ClientWindowUserInterfaceSupport = ClientWindowUserInterfaceSupport()
    open val formattingSupport: ClientFormattingSupport = ClientFormattingSupport()
    open val renameSupport: ClientRenameSupport = ClientRenameSupport()
    open val findUsagesSupport: ClientFindUsagesSupport = ClientFindUsagesSupport()
    open val documentationSupport: ClientDocumentationSupport = ClientDocumentationSupport()
    open val markupSupport: ClientMarkupSupport = ClientMarkupSupport()
    open val codeActionSupport: ClientCodeActionSupport = ClientCodeActionSupport()
    open val documentLinkSupport: ClientDocumentLinkSupport = ClientDocumentLinkSupport()
    open val documentColorSupport: ClientDocumentColorSupport = ClientDocumentColorSupport()
    open val workspaceSymbolSupport: ClientWorkspaceSymbolSupport = ClientWorkspaceSymbolSupport()
    open val symbolKindSupport: ClientSymbolKindSupport = ClientSymbolKindSupport()
    open val wordSelectionSupport: ClientWordSelectionSupport = ClientWordSelectionSupport()
    /**
     * These two have inferred types, so an override must return LanguageServerCallHierarchySupport
     * or LanguageServerTypeHierarchySupport, or a subclass of them.
     */
    open val callHierarchySupport = LanguageServerCallHierarchySupport()
    open val typeHierarchySupport = LanguageServerTypeHierarchySupport()
}
