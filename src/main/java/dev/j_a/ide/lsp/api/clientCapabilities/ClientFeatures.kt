/*
 * Defines client capabilities as named checks on ClientCapabilities, so code can ask `feature in
 * capabilities` about what the client sent in initialize. Each check reads one nested field, and a
 * missing section gives null, which counts as not claimed.
 */
package dev.j_a.ide.lsp.api.clientCapabilities

import org.eclipse.lsp4j.*

/** A capability that the client announces in `initialize`. */
class ClientFeature(val name: String, private val claimed: (ClientCapabilities) -> Any?) {
    // A Boolean counts by its value, and any other non-null object counts as claimed. For example,
    // an empty hover object is claimed, while a workDoneProgress of false is not.
    fun isClaimedBy(capabilities: ClientCapabilities): Boolean = when (val value = claimed(capabilities)) {
        null -> false
        is Boolean -> value
        else -> true
    }

    override fun toString() = name
}

operator fun ClientCapabilities.contains(feature: ClientFeature): Boolean = feature.isClaimedBy(this)

object ClientFeatures {
    object TextDocument {
        /**
         * Prefixes the name with textDocument/. It gives null, and so false, when the textDocument
         * section is absent.
         */
        private fun feature(name: String, claimed: (TextDocumentClientCapabilities) -> Any?) = ClientFeature("textDocument/$name") { it.textDocument?.let(claimed) }
        val completion = feature("completion") { it.completion }
        val hover = feature("hover") { it.hover }
        val definition = feature("definition") { it.definition }
        val typeDefinition = feature("typeDefinition") { it.typeDefinition }
        val implementation = feature("implementation") { it.implementation }
        val references = feature("references") { it.references }
        val documentHighlight = feature("documentHighlight") { it.documentHighlight }
        val documentSymbol = feature("documentSymbol") { it.documentSymbol }
        val codeAction = feature("codeAction") { it.codeAction }
        val documentLink = feature("documentLink") { it.documentLink }
        /**
         * The name uses the method name documentColor while the check reads colorProvider.
         */
        val colorProvider = feature("documentColor") { it.colorProvider }
        val formatting = feature("formatting") { it.formatting }
        val onTypeFormatting = feature("onTypeFormatting") { it.onTypeFormatting }
        val rename = feature("rename") { it.rename }
        val selectionRange = feature("selectionRange") { it.selectionRange }
        /**
         * The name is singular, linkedEditingRange, while the val is plural.
         */
        val linkedEditingRanges = feature("linkedEditingRange") { it.linkedEditingRange }
        val callHierarchy = feature("callHierarchy") { it.callHierarchy }
        val typeHierarchy = feature("typeHierarchy") { it.typeHierarchy }
        val semanticTokens = feature("semanticTokens") { it.semanticTokens }
        val inlayHint = feature("inlayHint") { it.inlayHint }
        val diagnostic = feature("diagnostic") { it.diagnostic }
    }

    object Workspace {
        val symbol = ClientFeature("workspace/symbol") { it.workspace?.symbol }
        val fileOperations = ClientFeature("workspace/fileOperations") { it.workspace?.fileOperations }
        /**
         * Reads the diagnostics property under the name workspace/diagnostic.
         */
        val diagnostics = ClientFeature("workspace/diagnostic") { it.workspace?.diagnostics }
    }

    object Window {
        /**
         * A Boolean field, so only true claims it.
         */
        val workDoneProgressCreate = ClientFeature("window/workDoneProgress/create") { it.window?.workDoneProgress }
    }
}
