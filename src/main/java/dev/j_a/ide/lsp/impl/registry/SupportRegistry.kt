package dev.j_a.ide.lsp.impl.registry

import dev.j_a.ide.lsp.api.LanguageServerSupport

/** Told when a support is registered at run time, to hand it the files open now. */
interface SupportRegistry {
    fun openFilesWith(support: LanguageServerSupport)
}
