/*
 * Wraps lsp4j's future-based server interfaces for coroutine callers. Each request method suspends
 * on the CompletableFuture the proxy returns. Notifications such as didOpen, didChange or exit are
 * passed straight through and return without waiting for the server. The text document and
 * workspace wrappers are created once per instance, over the proxy's service objects. Lifecycle
 * calls follow the LSP order: initialize, then initialized, and at the end shutdown before exit.
 */
package dev.j_a.ide.lsp.kotlin.services

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.future.await
import org.eclipse.lsp4j.*
import org.eclipse.lsp4j.services.*

/** Suspending facade over the lsp4j proxy [languageServer]: requests await the answer, notifications return at once. */
open class SuspendingLanguageServer<out S : LanguageServer>(
    val languageServer: S,
    private val scope: CoroutineScope,
) {
    // Callers reach typed requests through these two fields instead of the raw proxy. Both are
    // fixed at construction.
    val textDocumentService = SuspendingTextDocumentService(languageServer.textDocumentService)
    val workspaceService = SuspendingWorkspaceService(languageServer.workspaceService)
    // Returns the scope given to the constructor, for launching work tied to this server.
    fun coroutineScope() = scope

    // Suspends until the server answers. If the calling coroutine is cancelled, await stops
    // waiting and cancels the future. A future that completes exceptionally rethrows its exception
    // here.
    suspend fun initialize(params: InitializeParams) = languageServer.initialize(params).await()
    // Sends the initialized notification with empty params. LSP expects it after the initialize
    // answer and before other traffic.
    fun initialized() = languageServer.initialized(InitializedParams())
    // Awaits the shutdown answer, which LSP requires before exit is sent.
    suspend fun shutdown() = languageServer.shutdown().await()
    // Exit is a notification, so this returns without waiting for the server process to end.
    fun exit() = languageServer.exit()
}

/**
 * One suspend method per text document request. Each returns whatever the server's future
 * completes with: possibly null, or an Either, as lsp4j declares it.
 */
class SuspendingTextDocumentService(private val service: TextDocumentService) {
    suspend fun completion(params: CompletionParams) = service.completion(params).await()
    suspend fun resolveCompletionItem(params: CompletionItem) = service.resolveCompletionItem(params).await()
    suspend fun hover(params: HoverParams) = service.hover(params).await()
    /**
     * The answer is an Either of plain locations or location links. Callers must handle both
     * sides.
     */
    suspend fun definition(params: DefinitionParams) = service.definition(params).await()
    suspend fun typeDefinition(params: TypeDefinitionParams) = service.typeDefinition(params).await()
    suspend fun implementation(params: ImplementationParams) = service.implementation(params).await()
    suspend fun references(params: ReferenceParams) = service.references(params).await()
    suspend fun documentHighlight(params: DocumentHighlightParams) = service.documentHighlight(params).await()
    suspend fun documentSymbol(params: DocumentSymbolParams) = service.documentSymbol(params).await()
    suspend fun codeAction(params: CodeActionParams) = service.codeAction(params).await()
    suspend fun formatting(params: DocumentFormattingParams) = service.formatting(params).await()
    suspend fun rangeFormatting(params: DocumentRangeFormattingParams) = service.rangeFormatting(params).await()
    suspend fun onTypeFormatting(params: DocumentOnTypeFormattingParams) = service.onTypeFormatting(params).await()
    /**
     * The edit returned may be null when the server has nothing to rename.
     */
    suspend fun rename(params: RenameParams) = service.rename(params).await()
    suspend fun linkedEditingRange(params: LinkedEditingRangeParams) = service.linkedEditingRange(params).await()
    /**
     * Document sync notifications do not wait. didOpen must come before any request about that
     * document, and didClose ends its sync.
     */
    fun didOpen(params: DidOpenTextDocumentParams) = service.didOpen(params)
    fun didChange(params: DidChangeTextDocumentParams) = service.didChange(params)
    fun didClose(params: DidCloseTextDocumentParams) = service.didClose(params)
    fun didSave(params: DidSaveTextDocumentParams) = service.didSave(params)
    fun willSave(params: WillSaveTextDocumentParams) = service.willSave(params)
    /**
     * documentColor and colorPresentation go together. The presentation request takes a color that
     * the documentColor answer reported.
     */
    suspend fun documentLink(params: DocumentLinkParams) = service.documentLink(params).await()
    suspend fun documentColor(params: DocumentColorParams) = service.documentColor(params).await()
    suspend fun colorPresentation(params: ColorPresentationParams) = service.colorPresentation(params).await()
    /**
     * Answers whether a rename is possible at a position, and on which range. Callers send it
     * before rename.
     */
    suspend fun prepareRename(params: PrepareRenameParams) = service.prepareRename(params).await()
    suspend fun prepareTypeHierarchy(params: TypeHierarchyPrepareParams) = service.prepareTypeHierarchy(params).await()
    /**
     * Takes an item from a prepareTypeHierarchy answer, not a freshly built one.
     */
    suspend fun typeHierarchySupertypes(params: TypeHierarchySupertypesParams) = service.typeHierarchySupertypes(params).await()
    suspend fun prepareCallHierarchy(params: CallHierarchyPrepareParams) = service.prepareCallHierarchy(params).await()
    /**
     * Takes an item from a prepareCallHierarchy answer.
     */
    suspend fun callHierarchyOutgoingCalls(params: CallHierarchyOutgoingCallsParams) = service.callHierarchyOutgoingCalls(params).await()
    suspend fun selectionRange(params: SelectionRangeParams) = service.selectionRange(params).await()
    suspend fun semanticTokensFull(params: SemanticTokensParams) = service.semanticTokensFull(params).await()
    /**
     * The delta request needs the result id from an earlier full answer.
     */
    suspend fun semanticTokensFullDelta(params: SemanticTokensDeltaParams) = service.semanticTokensFullDelta(params).await()
    suspend fun inlayHint(params: InlayHintParams) = service.inlayHint(params).await()
    /**
     * Document pull diagnostics. The workspace variant lives in SuspendingWorkspaceService.
     */
    suspend fun diagnostic(params: DocumentDiagnosticParams) = service.diagnostic(params).await()
}

/**
 * The workspace counterpart: requests suspend on their futures, notifications return at once.
 */
class SuspendingWorkspaceService(private val service: WorkspaceService) {
    /**
     * The result is whatever the server's command returns, possibly null.
     */
    suspend fun executeCommand(params: ExecuteCommandParams) = service.executeCommand(params).await()
    suspend fun symbol(params: WorkspaceSymbolParams) = service.symbol(params).await()
    /**
     * Fills in a WorkspaceSymbol that the symbol request returned without a location range.
     */
    suspend fun resolveWorkspaceSymbol(params: WorkspaceSymbol) = service.resolveWorkspaceSymbol(params).await()
    fun didChangeConfiguration(params: DidChangeConfigurationParams) = service.didChangeConfiguration(params)
    fun didChangeWatchedFiles(params: DidChangeWatchedFilesParams) = service.didChangeWatchedFiles(params)
    fun didChangeWorkspaceFolders(params: DidChangeWorkspaceFoldersParams) = service.didChangeWorkspaceFolders(params)
    /**
     * The will* requests await a workspace edit for the client to apply before the file operation.
     * The did* notifications report that the operation took place.
     */
    suspend fun willCreateFiles(params: CreateFilesParams) = service.willCreateFiles(params).await()
    fun didCreateFiles(params: CreateFilesParams) = service.didCreateFiles(params)
    suspend fun willRenameFiles(params: RenameFilesParams) = service.willRenameFiles(params).await()
    fun didRenameFiles(params: RenameFilesParams) = service.didRenameFiles(params)
    suspend fun willDeleteFiles(params: DeleteFilesParams) = service.willDeleteFiles(params).await()
    fun didDeleteFiles(params: DeleteFilesParams) = service.didDeleteFiles(params)
    /**
     * Workspace-wide pull diagnostics; a long answer can take a while to come back.
     */
    suspend fun diagnostic(params: WorkspaceDiagnosticParams) = service.diagnostic(params).await()
}
