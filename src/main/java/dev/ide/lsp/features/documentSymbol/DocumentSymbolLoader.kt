package dev.ide.lsp.features.documentSymbol

import org.eclipse.lsp4j.DocumentSymbol
import org.eclipse.lsp4j.SymbolInformation
import org.eclipse.lsp4j.jsonrpc.messages.Either

/** Loads the document symbols of [documentUri] for this element's server configuration. */
internal suspend fun LanguageServerFileStructureTreeElement.loadDocumentSymbols(
    documentUri: String,
): List<Either<SymbolInformation, DocumentSymbol>> =
    LanguageServerStructureViewModel.loadDocumentSymbols(configuration, documentUri)
