/*
 * Every value of four LSP enums as lists, exposed as static fields for Java callers.
 */
package dev.ide.lsp.impl

import org.eclipse.lsp4j.*

object CapabilityLists {
    @JvmField val symbolKinds = SymbolKind.entries.toList()
    @JvmField val completionItemKinds = CompletionItemKind.entries.toList()
    @JvmField val diagnosticTags = DiagnosticTag.entries.toList()
    @JvmField val symbolTags = SymbolTag.entries.toList()
}
