package dev.ide.lsp.impl

import org.eclipse.lsp4j.CompletionItemKind
import org.eclipse.lsp4j.DiagnosticTag
import org.eclipse.lsp4j.SymbolKind
import org.eclipse.lsp4j.SymbolTag

/** The value sets that the client announces: every kind and tag that lsp4j knows. */
object CapabilityLists {
    @JvmField val symbolKinds: List<SymbolKind> = SymbolKind.entries.toList()
    @JvmField val completionItemKinds: List<CompletionItemKind> = CompletionItemKind.entries.toList()
    @JvmField val diagnosticTags: List<DiagnosticTag> = DiagnosticTag.entries.toList()
    @JvmField val symbolTags: List<SymbolTag> = SymbolTag.entries.toList()
}
