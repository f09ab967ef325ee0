/*
 * Lets a coroutine-based client serve lsp4j's LanguageClient callbacks. The adapter turns each
 * server request into a future computed in the given scope, and each notification into a launch in
 * that scope that nobody waits for. Progress and trace notifications are the exception: they run
 * synchronously on the thread lsp4j calls from. Cancelling the scope also cancels the futures and
 * handlers still running in it.
 */
package dev.j_a.ide.lsp.kotlin.services.adapters

import kotlinx.coroutines.*
import kotlinx.coroutines.future.future
import org.eclipse.lsp4j.*
import org.eclipse.lsp4j.services.LanguageClient
import java.util.concurrent.CompletableFuture

/**
 * The suspending interface that handlers implement. Methods returning Unit here are answered with
 * a Void future holding null.
 */
interface SuspendLanguageClient {
    suspend fun applyEdit(params: ApplyWorkspaceEditParams): ApplyWorkspaceEditResponse
    suspend fun registerCapabilities(params: RegistrationParams)
    suspend fun unregisterCapabilities(params: UnregistrationParams)
    suspend fun publishDiagnostics(params: PublishDiagnosticsParams)
    suspend fun showMessage(params: MessageParams)
    suspend fun showMessageRequest(params: ShowMessageRequestParams): MessageActionItem?
    suspend fun showDocument(params: ShowDocumentParams): ShowDocumentResult
    suspend fun logMessage(params: MessageParams)
    suspend fun getWorkspaceFolders(): List<WorkspaceFolder>
    suspend fun getConfigurationValues(params: ConfigurationParams): List<Any>
    suspend fun createWorkDoneProgress(params: WorkDoneProgressCreateParams)
    fun notifyProgress(params: ProgressParams)
    fun logTrace(params: LogTraceParams)
    suspend fun refreshSemanticTokens()
    suspend fun refreshCodeLenses()
    suspend fun refreshInlayHints()
    suspend fun refreshInlayValues()
    suspend fun refreshWorkspaceDiagnostics()
}

class LanguageClientAdapter(private val client: SuspendLanguageClient, private val scope: CoroutineScope) : LanguageClient {
    /**
     * future starts block in scope and completes the returned future with its result or exception.
     * Cancelling that future cancels the coroutine.
     */
    private fun <T> call(block: suspend () -> T): CompletableFuture<T> = scope.future { block() }
    /**
     * The server gets no reply to a notification, so a failure in block goes to the scope's
     * exception handling only.
     */
    private fun notify(block: suspend () -> Unit) {
        scope.launch { block() }
    }

    override fun applyEdit(params: ApplyWorkspaceEditParams) = call { client.applyEdit(params) }
    /**
     * lsp4j expects a Void future, so the block returns null after the client call has finished.
     */
    override fun registerCapability(params: RegistrationParams): CompletableFuture<Void?> =
        call { client.registerCapabilities(params); null }
    override fun unregisterCapability(params: UnregistrationParams): CompletableFuture<Void?> =
        call { client.unregisterCapabilities(params); null }
    /**
     * Telemetry events are accepted and dropped.
     */
    override fun telemetryEvent(obj: Any?) {}
    override fun publishDiagnostics(params: PublishDiagnosticsParams) = notify { client.publishDiagnostics(params) }
    override fun showMessage(params: MessageParams) = notify { client.showMessage(params) }
    override fun showMessageRequest(params: ShowMessageRequestParams) = call { client.showMessageRequest(params) }
    override fun showDocument(params: ShowDocumentParams) = call { client.showDocument(params) }
    override fun logMessage(params: MessageParams) = notify { client.logMessage(params) }
    override fun workspaceFolders() = call { client.getWorkspaceFolders() }
    override fun configuration(params: ConfigurationParams) = call { client.getConfigurationValues(params) }
    override fun createProgress(params: WorkDoneProgressCreateParams): CompletableFuture<Void?> =
        call { client.createWorkDoneProgress(params); null }
    /**
     * Called directly rather than through notify, so progress updates are handled one by one in
     * the order lsp4j delivers them.
     */
    override fun notifyProgress(params: ProgressParams) = client.notifyProgress(params)
    override fun logTrace(params: LogTraceParams) = client.logTrace(params)
    override fun refreshSemanticTokens(): CompletableFuture<Void?> = call { client.refreshSemanticTokens(); null }
    override fun refreshCodeLenses(): CompletableFuture<Void?> = call { client.refreshCodeLenses(); null }
    override fun refreshInlayHints(): CompletableFuture<Void?> = call { client.refreshInlayHints(); null }
    /**
     * lsp4j's refreshInlineValues is served by the client's refreshInlayValues.
     */
    override fun refreshInlineValues(): CompletableFuture<Void?> = call { client.refreshInlayValues(); null }
    override fun refreshDiagnostics(): CompletableFuture<Void?> = call { client.refreshWorkspaceDiagnostics(); null }
}
