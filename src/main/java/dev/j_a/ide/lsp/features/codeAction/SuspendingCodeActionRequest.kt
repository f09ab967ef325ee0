package dev.j_a.ide.lsp.features.codeAction

import dev.j_a.ide.lsp.kotlin.services.SuspendingLanguageServer
import org.eclipse.lsp4j.CodeAction
import org.eclipse.lsp4j.CodeActionParams
import org.eclipse.lsp4j.Command
import org.eclipse.lsp4j.jsonrpc.messages.Either
import org.eclipse.lsp4j.services.LanguageServer

/**
 * Suspending `textDocument/codeAction` request: sends the captured [codeActionParams]
 * to the text document service of the supplied [SuspendingLanguageServer]; disabled actions are left out.
 */
internal class SuspendingCodeActionRequest(
    private val codeActionParams: CodeActionParams,
) {
    suspend operator fun invoke(
        server: SuspendingLanguageServer<out LanguageServer>,
    ): List<Either<Command, CodeAction>>? =
        server.textDocumentService.codeAction(codeActionParams)?.filter { it.isLeft || it.right.disabled == null }
}
