/*
 * Returns a new, empty, mutable set of inlay hint kinds for every key.
 */
package dev.ide.lsp.features.inlayHints

import org.eclipse.lsp4j.InlayHintKind

internal object KindSetProvider {

    operator fun invoke(key: String): Set<InlayHintKind> =
        mutableSetOf()
}
