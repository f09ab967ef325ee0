package dev.j_a.ide.lsp.api.clientCapabilities

import org.eclipse.lsp4j.ClientCapabilities

/** A capability that the client announces in `initialize`, read off the [ClientCapabilities] it sent. */
class ClientFeature(val name: String, private val claimed: (ClientCapabilities) -> Any?) {
    fun isClaimedBy(capabilities: ClientCapabilities): Boolean = when (val value = claimed(capabilities)) {
        null -> false
        is Boolean -> value
        else -> true
    }

    override fun toString(): String = name
}

operator fun ClientCapabilities.contains(feature: ClientFeature): Boolean = feature.isClaimedBy(this)

object ClientFeatures {
    object TextDocument {
        val synchronization = ClientFeature("textDocument/synchronization") { it.textDocument?.synchronization }
        val completion = ClientFeature("textDocument/completion") { it.textDocument?.completion }
        val hover = ClientFeature("textDocument/hover") { it.textDocument?.hover }
        val signatureHelp = ClientFeature("textDocument/signatureHelp") { it.textDocument?.signatureHelp }
        val definition = ClientFeature("textDocument/definition") { it.textDocument?.definition }
        val typeDefinition = ClientFeature("textDocument/typeDefinition") { it.textDocument?.typeDefinition }
        val implementation = ClientFeature("textDocument/implementation") { it.textDocument?.implementation }
        val references = ClientFeature("textDocument/references") { it.textDocument?.references }
        val documentHighlight = ClientFeature("textDocument/documentHighlight") { it.textDocument?.documentHighlight }
        val documentSymbol = ClientFeature("textDocument/documentSymbol") { it.textDocument?.documentSymbol }
        val codeAction = ClientFeature("textDocument/codeAction") { it.textDocument?.codeAction }
        val codeLens = ClientFeature("textDocument/codeLens") { it.textDocument?.codeLens }
        val documentLink = ClientFeature("textDocument/documentLink") { it.textDocument?.documentLink }
        val colorProvider = ClientFeature("textDocument/documentColor") { it.textDocument?.colorProvider }
        val formatting = ClientFeature("textDocument/formatting") { it.textDocument?.formatting }
        val rangeFormatting = ClientFeature("textDocument/rangeFormatting") { it.textDocument?.rangeFormatting }
        val onTypeFormatting = ClientFeature("textDocument/onTypeFormatting") { it.textDocument?.onTypeFormatting }
        val rename = ClientFeature("textDocument/rename") { it.textDocument?.rename }
        val foldingRange = ClientFeature("textDocument/foldingRange") { it.textDocument?.foldingRange }
        val selectionRange = ClientFeature("textDocument/selectionRange") { it.textDocument?.selectionRange }
        val linkedEditingRanges = ClientFeature("textDocument/linkedEditingRange") { it.textDocument?.linkedEditingRange }
        val callHierarchy = ClientFeature("textDocument/callHierarchy") { it.textDocument?.callHierarchy }
        val typeHierarchy = ClientFeature("textDocument/typeHierarchy") { it.textDocument?.typeHierarchy }
        val semanticTokens = ClientFeature("textDocument/semanticTokens") { it.textDocument?.semanticTokens }
        val inlayHint = ClientFeature("textDocument/inlayHint") { it.textDocument?.inlayHint }
        val diagnostic = ClientFeature("textDocument/diagnostic") { it.textDocument?.diagnostic }
        val publishDiagnostics = ClientFeature("textDocument/publishDiagnostics") { it.textDocument?.publishDiagnostics }
    }

    object Workspace {
        val applyEdit = ClientFeature("workspace/applyEdit") { it.workspace?.applyEdit }
        val configuration = ClientFeature("workspace/configuration") { it.workspace?.configuration }
        val workspaceFolders = ClientFeature("workspace/workspaceFolders") { it.workspace?.workspaceFolders }
        val didChangeWatchedFiles = ClientFeature("workspace/didChangeWatchedFiles") { it.workspace?.didChangeWatchedFiles }
        val symbol = ClientFeature("workspace/symbol") { it.workspace?.symbol }
        val executeCommand = ClientFeature("workspace/executeCommand") { it.workspace?.executeCommand }
        val fileOperations = ClientFeature("workspace/fileOperations") { it.workspace?.fileOperations }
        val diagnostics = ClientFeature("workspace/diagnostic") { it.workspace?.diagnostics }
    }

    object Window {
        val workDoneProgressCreate = ClientFeature("window/workDoneProgress/create") { it.window?.workDoneProgress }
        val showDocument = ClientFeature("window/showDocument") { it.window?.showDocument?.isSupport }
        val showMessageRequest = ClientFeature("window/showMessageRequest") { it.window?.showMessage }
    }
}
