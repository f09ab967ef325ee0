package dev.j_a.ide.lsp.kotlin.services

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.future.await
import org.eclipse.lsp4j.*
import org.eclipse.lsp4j.jsonrpc.messages.Either
import org.eclipse.lsp4j.jsonrpc.messages.Either3
import org.eclipse.lsp4j.services.LanguageServer
import org.eclipse.lsp4j.services.TextDocumentService
import org.eclipse.lsp4j.services.WorkspaceService
import java.util.concurrent.CompletableFuture

@Suppress("UNCHECKED_CAST")
private suspend fun <T> CompletableFuture<*>.awaitAs(): T = (this as CompletableFuture<T>).await()

/**
 * Suspending facade over the lsp4j proxy [languageServer]: requests await the server's answer,
 * notifications are sent and return at once. [scope] lives as long as the connection.
 */
open class SuspendingLanguageServer<out S : LanguageServer>(
    val languageServer: S,
    private val scope: CoroutineScope,
) {
    val textDocumentService = SuspendingTextDocumentService(languageServer.textDocumentService)
    val textDocument: SuspendingTextDocumentService get() = textDocumentService
    val workspaceService = SuspendingWorkspaceService(languageServer.workspaceService)

    fun textDocumentService(): SuspendingTextDocumentService = textDocumentService
    fun textDocument(): SuspendingTextDocumentService = textDocumentService
    fun workspaceService(): SuspendingWorkspaceService = workspaceService
    fun coroutineScope(): CoroutineScope = scope

    suspend fun initialize(params: InitializeParams): InitializeResult = languageServer.initialize(params).await()
    fun initialized() = languageServer.initialized(InitializedParams())
    suspend fun shutdown(): Any? = languageServer.shutdown().await()
    fun exit() = languageServer.exit()
}

class SuspendingTextDocumentService(private val service: TextDocumentService) {
    suspend fun completion(params: CompletionParams): Either<List<CompletionItem>, CompletionList> = service.completion(params).awaitAs()
    suspend fun resolveCompletionItem(params: CompletionItem): CompletionItem = service.resolveCompletionItem(params).awaitAs()
    suspend fun hover(params: HoverParams): Hover? = service.hover(params).awaitAs()
    suspend fun definition(params: DefinitionParams): Either<List<Location>, List<LocationLink>> = service.definition(params).awaitAs()
    suspend fun typeDefinition(params: TypeDefinitionParams): Either<List<Location>, List<LocationLink>> = service.typeDefinition(params).awaitAs()
    suspend fun implementation(params: ImplementationParams): Either<List<Location>, List<LocationLink>> = service.implementation(params).awaitAs()
    suspend fun references(params: ReferenceParams): List<Location> = service.references(params).awaitAs()
    suspend fun documentHighlight(params: DocumentHighlightParams): List<DocumentHighlight> = service.documentHighlight(params).awaitAs()
    suspend fun documentSymbol(params: DocumentSymbolParams): List<Either<SymbolInformation, DocumentSymbol>> = service.documentSymbol(params).awaitAs()
    suspend fun codeAction(params: CodeActionParams): List<Either<Command, CodeAction>> = service.codeAction(params).awaitAs()
    suspend fun resolveCodeAction(params: CodeAction): CodeAction = service.resolveCodeAction(params).awaitAs()
    suspend fun formatting(params: DocumentFormattingParams): List<TextEdit> = service.formatting(params).awaitAs()
    suspend fun rangeFormatting(params: DocumentRangeFormattingParams): List<TextEdit> = service.rangeFormatting(params).awaitAs()
    suspend fun onTypeFormatting(params: DocumentOnTypeFormattingParams): List<TextEdit> = service.onTypeFormatting(params).awaitAs()
    suspend fun rename(params: RenameParams): WorkspaceEdit? = service.rename(params).awaitAs()
    suspend fun linkedEditingRange(params: LinkedEditingRangeParams): LinkedEditingRanges? = service.linkedEditingRange(params).awaitAs()
    fun didOpen(params: DidOpenTextDocumentParams) = service.didOpen(params)
    fun didChange(params: DidChangeTextDocumentParams) = service.didChange(params)
    fun didClose(params: DidCloseTextDocumentParams) = service.didClose(params)
    fun didSave(params: DidSaveTextDocumentParams) = service.didSave(params)
    fun willSave(params: WillSaveTextDocumentParams) = service.willSave(params)
    suspend fun willSaveWaitUntil(params: WillSaveTextDocumentParams): List<TextEdit> = service.willSaveWaitUntil(params).awaitAs()
    suspend fun documentLink(params: DocumentLinkParams): List<DocumentLink> = service.documentLink(params).awaitAs()
    suspend fun documentLinkResolve(params: DocumentLink): DocumentLink = service.documentLinkResolve(params).awaitAs()
    suspend fun documentColor(params: DocumentColorParams): List<ColorInformation> = service.documentColor(params).awaitAs()
    suspend fun colorPresentation(params: ColorPresentationParams): List<ColorPresentation> = service.colorPresentation(params).awaitAs()
    suspend fun prepareRename(params: PrepareRenameParams): Either3<Range, PrepareRenameResult, PrepareRenameDefaultBehavior>? = service.prepareRename(params).awaitAs()
    suspend fun prepareTypeHierarchy(params: TypeHierarchyPrepareParams): List<TypeHierarchyItem> = service.prepareTypeHierarchy(params).awaitAs()
    suspend fun typeHierarchySupertypes(params: TypeHierarchySupertypesParams): List<TypeHierarchyItem> = service.typeHierarchySupertypes(params).awaitAs()
    suspend fun typeHierarchySubtypes(params: TypeHierarchySubtypesParams): List<TypeHierarchyItem> = service.typeHierarchySubtypes(params).awaitAs()
    suspend fun prepareCallHierarchy(params: CallHierarchyPrepareParams): List<CallHierarchyItem> = service.prepareCallHierarchy(params).awaitAs()
    suspend fun callHierarchyIncomingCalls(params: CallHierarchyIncomingCallsParams): List<CallHierarchyIncomingCall> = service.callHierarchyIncomingCalls(params).awaitAs()
    suspend fun callHierarchyOutgoingCalls(params: CallHierarchyOutgoingCallsParams): List<CallHierarchyOutgoingCall> = service.callHierarchyOutgoingCalls(params).awaitAs()
    suspend fun selectionRange(params: SelectionRangeParams): List<SelectionRange> = service.selectionRange(params).awaitAs()
    suspend fun semanticTokensFull(params: SemanticTokensParams): SemanticTokens = service.semanticTokensFull(params).awaitAs()
    suspend fun semanticTokensFullDelta(params: SemanticTokensDeltaParams): Either<SemanticTokens, SemanticTokensDelta> = service.semanticTokensFullDelta(params).awaitAs()
    suspend fun inlayHint(params: InlayHintParams): List<InlayHint> = service.inlayHint(params).awaitAs()
    suspend fun resolveInlayHint(params: InlayHint): InlayHint = service.resolveInlayHint(params).awaitAs()
    suspend fun diagnostic(params: DocumentDiagnosticParams): DocumentDiagnosticReport = service.diagnostic(params).awaitAs()
}

class SuspendingWorkspaceService(private val service: WorkspaceService) {
    suspend fun executeCommand(params: ExecuteCommandParams): Any? = service.executeCommand(params).awaitAs()
    suspend fun symbol(params: WorkspaceSymbolParams): Either<List<SymbolInformation>, List<WorkspaceSymbol>> = service.symbol(params).awaitAs()
    suspend fun resolveWorkspaceSymbol(params: WorkspaceSymbol): WorkspaceSymbol = service.resolveWorkspaceSymbol(params).awaitAs()
    fun didChangeConfiguration(params: DidChangeConfigurationParams) = service.didChangeConfiguration(params)
    fun didChangeWatchedFiles(params: DidChangeWatchedFilesParams) = service.didChangeWatchedFiles(params)
    fun didChangeWorkspaceFolders(params: DidChangeWorkspaceFoldersParams) = service.didChangeWorkspaceFolders(params)
    suspend fun willCreateFiles(params: CreateFilesParams): WorkspaceEdit? = service.willCreateFiles(params).awaitAs()
    fun didCreateFiles(params: CreateFilesParams) = service.didCreateFiles(params)
    suspend fun willRenameFiles(params: RenameFilesParams): WorkspaceEdit? = service.willRenameFiles(params).awaitAs()
    fun didRenameFiles(params: RenameFilesParams) = service.didRenameFiles(params)
    suspend fun willDeleteFiles(params: DeleteFilesParams): WorkspaceEdit? = service.willDeleteFiles(params).awaitAs()
    fun didDeleteFiles(params: DeleteFilesParams) = service.didDeleteFiles(params)
    suspend fun diagnostic(params: WorkspaceDiagnosticParams): WorkspaceDiagnosticReport = service.diagnostic(params).awaitAs()
}
