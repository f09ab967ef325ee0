/*
 * Describes each server feature the client may use and works out, from a server's static
 * capabilities, the options object for it. A ServerFeature pairs an LSP method with its options
 * class, a reader that picks the raw capability value, and a filter. `staticValue` normalizes that
 * value into the options class and drops it when the filter rejects it. ServerFeatures holds the
 * ready-made features, and a ServerCapabilitiesStore holds the capabilities together with
 * registrations and answers getValue per feature, file and language id.
 */
package dev.j_a.ide.lsp.api.serverCapabilities

import com.intellij.openapi.vfs.VirtualFile
import org.eclipse.lsp4j.*
import org.eclipse.lsp4j.jsonrpc.messages.Either

/** A server feature: its LSP [method] (as in `client/registerCapability`), its options type and how to read it off the static [ServerCapabilities]. */
class ServerFeature<T : Any>(
    val method: String,
    val optionsClass: Class<T>,
    private val accept: (T) -> Boolean = { true },
    private val static: (ServerCapabilities) -> Any?,
) {
    // Example: a `hoverProvider` set to Either of true resolves to a new HoverOptions; an absent
    // provider gives null.
    fun staticValue(capabilities: ServerCapabilities): T? = resolve(static(capabilities))

    fun accepts(value: T) = accept(value)

    @Suppress("UNCHECKED_CAST")
    private fun resolve(value: Any?): T? = when (value) {
        null -> null
        is Either<*, *> -> resolve(value.get())
        is Boolean -> if (value) newOptions() else null
        is TextDocumentSyncKind -> if (optionsClass == TextDocumentSyncOptions::class.java)
            TextDocumentSyncOptions().apply { openClose = true; change = value } as T else null
        else -> if (optionsClass.isInstance(value)) value as T else null
    }?.takeIf(accept)

    // Needs a no-argument constructor in optionsClass; otherwise the reflective call throws.
    fun newOptions(): T = optionsClass.getDeclaredConstructor().newInstance()

    override fun toString() = method
}

interface ServerCapabilitiesStore {
    var capabilities: ServerCapabilities
    fun register(registration: Registration)
    fun unregister(unregistration: Unregistration)
    fun <T : Any> getValue(feature: ServerFeature<T>, file: VirtualFile?, languageId: String?): T?
}

object ServerFeatures {
    /**
     * The reified T supplies the options class, so each entry names only its type argument, its
     * method, an optional filter and its capability reader.
     */
    private inline fun <reified T : Any> feature(method: String, noinline accept: (T) -> Boolean = { true }, noinline static: (ServerCapabilities) -> Any?) =
        ServerFeature(method, T::class.java, accept, static)

    object TextDocument {
        val synchronization = feature<TextDocumentSyncOptions>("textDocument/didOpen") { it.textDocumentSync }
        // willSave and didSave read the same sync capability as synchronization; their filters
        // require willSave to be true or a save setting to be present.
        val willSave = feature<TextDocumentSyncOptions>("textDocument/willSave", { it.willSave == true }) { it.textDocumentSync }
        val didSave = feature<TextDocumentSyncOptions>("textDocument/didSave", { it.save != null }) { it.textDocumentSync }
        val completion = feature<CompletionOptions>("textDocument/completion") { it.completionProvider }
        // completionResolve shares the completion method and differs only by its filter, as
        // prepareRename does with rename and Workspace.diagnostic with TextDocument.diagnostic.
        val completionResolve = feature<CompletionOptions>("textDocument/completion", { it.resolveProvider == true }) { it.completionProvider }
        val hover = feature<HoverOptions>("textDocument/hover") { it.hoverProvider }
        val definition = feature<DefinitionOptions>("textDocument/definition") { it.definitionProvider }
        val typeDefinition = feature<TypeDefinitionRegistrationOptions>("textDocument/typeDefinition") { it.typeDefinitionProvider }
        val implementation = feature<ImplementationRegistrationOptions>("textDocument/implementation") { it.implementationProvider }
        val references = feature<ReferenceOptions>("textDocument/references") { it.referencesProvider }
        val documentHighlight = feature<DocumentHighlightOptions>("textDocument/documentHighlight") { it.documentHighlightProvider }
        val documentSymbol = feature<DocumentSymbolOptions>("textDocument/documentSymbol") { it.documentSymbolProvider }
        val codeAction = feature<CodeActionOptions>("textDocument/codeAction") { it.codeActionProvider }
        val documentLink = feature<DocumentLinkOptions>("textDocument/documentLink") { it.documentLinkProvider }
        val documentColor = feature<ColorProviderOptions>("textDocument/documentColor") { it.colorProvider }
        val formatting = feature<DocumentFormattingOptions>("textDocument/formatting") { it.documentFormattingProvider }
        val onTypeFormatting = feature<DocumentOnTypeFormattingOptions>("textDocument/onTypeFormatting") { it.documentOnTypeFormattingProvider }
        val rename = feature<RenameOptions>("textDocument/rename") { it.renameProvider }
        val prepareRename = feature<RenameOptions>("textDocument/rename", { it.prepareProvider == true }) { it.renameProvider }
        val selectionRange = feature<SelectionRangeRegistrationOptions>("textDocument/selectionRange") { it.selectionRangeProvider }
        val linkedEditingRange = feature<LinkedEditingRangeRegistrationOptions>("textDocument/linkedEditingRange") { it.linkedEditingRangeProvider }
        val callHierarchy = feature<CallHierarchyRegistrationOptions>("textDocument/prepareCallHierarchy") { it.callHierarchyProvider }
        val typeHierarchy = feature<TypeHierarchyRegistrationOptions>("textDocument/prepareTypeHierarchy") { it.typeHierarchyProvider }
        val semanticTokens = feature<SemanticTokensWithRegistrationOptions>("textDocument/semanticTokens") { it.semanticTokensProvider }
        val inlayHint = feature<InlayHintRegistrationOptions>("textDocument/inlayHint") { it.inlayHintProvider }
        val diagnostic = feature<DiagnosticRegistrationOptions>("textDocument/diagnostic") { it.diagnosticProvider }
    }

    object Workspace {
        val symbol = feature<WorkspaceSymbolOptions>("workspace/symbol") { it.workspaceSymbolProvider }
        /**
         * Accepted only when the diagnostic options ask for workspace diagnostics.
         */
        val diagnostic = feature<DiagnosticRegistrationOptions>("textDocument/diagnostic", { it.isWorkspaceDiagnostics }) { it.diagnosticProvider }
        /**
         * The capability is read only when the server gives changeNotifications. The filter
         * rejects folders marked unsupported and a changeNotifications of false, while a
         * registration id string or true passes.
         */
        val didChangeWorkspaceFolders = feature<WorkspaceFoldersOptions>(
            "workspace/didChangeWorkspaceFolders",
            { it.supported != false && it.changeNotifications?.let { n -> n.isRight && n.right == false } != true },
        ) { caps -> caps.workspace?.workspaceFolders?.takeIf { it.changeNotifications != null } }
        /**
         * Each file-operation feature is null while the server has no workspace or fileOperations
         * section.
         */
        val willCreateFiles = feature<FileOperationOptions>("workspace/willCreateFiles") { it.workspace?.fileOperations?.willCreate }
        val didCreateFiles = feature<FileOperationOptions>("workspace/didCreateFiles") { it.workspace?.fileOperations?.didCreate }
        val willRenameFiles = feature<FileOperationOptions>("workspace/willRenameFiles") { it.workspace?.fileOperations?.willRename }
        val didRenameFiles = feature<FileOperationOptions>("workspace/didRenameFiles") { it.workspace?.fileOperations?.didRename }
        val willDeleteFiles = feature<FileOperationOptions>("workspace/willDeleteFiles") { it.workspace?.fileOperations?.willDelete }
        val didDeleteFiles = feature<FileOperationOptions>("workspace/didDeleteFiles") { it.workspace?.fileOperations?.didDelete }
    }
}
