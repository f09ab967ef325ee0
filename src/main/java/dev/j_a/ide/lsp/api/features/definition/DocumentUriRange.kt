package dev.j_a.ide.lsp.api.features.definition

import dev.j_a.ide.lsp.api.uri.DocumentUri
import org.eclipse.lsp4j.*
import org.eclipse.lsp4j.jsonrpc.messages.Either

data class DocumentUriRange(val documentUri: DocumentUri, val range: Range)

/** The places of the locations; a link points at the name of its target through the selection range. */
fun Either<List<Location>, List<LocationLink>>.toDocumentUriRanges(): List<DocumentUriRange> =
    if (isLeft) left.map { DocumentUriRange(DocumentUri.of(it.uri), it.range) }
    else right.map { DocumentUriRange(DocumentUri.of(it.targetUri), it.targetSelectionRange) }
