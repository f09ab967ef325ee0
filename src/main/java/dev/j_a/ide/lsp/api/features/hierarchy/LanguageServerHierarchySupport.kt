package dev.j_a.ide.lsp.api.features.hierarchy

/** How the nodes of a hierarchy tree are shown; a client customization may override it. */
abstract class LanguageServerHierarchySupport {
    abstract fun nodeText(item: LanguageServerHierarchyItem): String
}
