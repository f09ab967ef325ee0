package dev.j_a.ide.lsp.impl.registry

import dev.j_a.ide.lsp.api.LanguageServerSupport

/** Told when a support is registered at run time: the files open now are handed to it ([RefreshTopics] topic). */
interface SupportRegistry {
    fun openFilesWith(support: LanguageServerSupport)
}
