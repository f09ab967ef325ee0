/*
 * A singleton callable that returns, on each call, the language server supports currently held by
 * the default registry instance.
 */
package dev.ide.lsp.impl

import dev.j_a.ide.lsp.api.LanguageServerSupport
import dev.j_a.ide.lsp.impl.registry.DefaultLanguageServerSupportRegistry

internal object RegisteredSupportsGetter : () -> Collection<LanguageServerSupport> {

    override fun invoke(): Collection<LanguageServerSupport> =
        DefaultLanguageServerSupportRegistry.getInstance().registered

}
