package dev.j_a.ide.lsp.api.descriptor.customization

/** How the client behaves for one server: one support object per concern, each with its default behaviour. */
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
    open val callHierarchySupport: dev.j_a.ide.lsp.api.features.hierarchy.callHierarchy.LanguageServerCallHierarchySupport =
        dev.j_a.ide.lsp.api.features.hierarchy.callHierarchy.LanguageServerCallHierarchySupport()
    open val typeHierarchySupport: dev.j_a.ide.lsp.api.features.hierarchy.typeHierarchy.LanguageServerTypeHierarchySupport =
        dev.j_a.ide.lsp.api.features.hierarchy.typeHierarchy.LanguageServerTypeHierarchySupport()
}
