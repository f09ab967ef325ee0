package dev.j_a.ide.lsp.api.features.definition

import dev.j_a.ide.lsp.api.uri.DocumentUri
import org.eclipse.lsp4j.Range

/** A range in a document, as a server reported it. */
data class DocumentUriRange(val documentUri: DocumentUri, val range: Range)
