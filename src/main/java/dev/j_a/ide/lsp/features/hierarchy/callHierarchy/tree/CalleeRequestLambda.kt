/*
 * A callable object that sends `callHierarchy/outgoingCalls` for the adapter's item and returns
 * the server's list, or null, unchanged.
 */
package dev.j_a.ide.lsp.features.hierarchy.callHierarchy.tree

import dev.j_a.ide.lsp.kotlin.services.SuspendingLanguageServer
import org.eclipse.lsp4j.*
import org.eclipse.lsp4j.services.LanguageServer

internal class CalleeRequestLambda(private val adapter: CallHierarchyItemAdapter) :
    suspend (SuspendingLanguageServer<out LanguageServer>) -> List<CallHierarchyOutgoingCall>? {
    override suspend operator fun invoke(server: SuspendingLanguageServer<out LanguageServer>): List<CallHierarchyOutgoingCall>? =
        server.textDocumentService.callHierarchyOutgoingCalls(CallHierarchyOutgoingCallsParams(adapter.item))
}
