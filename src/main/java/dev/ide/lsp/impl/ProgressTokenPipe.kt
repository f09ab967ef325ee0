/*
 * Registers a fresh WrapperProgress under the token in the session's progress map, then suspends
 * until that progress's channel closes.
 */
package dev.ide.lsp.impl

import kotlinx.coroutines.suspendCancellableCoroutine
import org.eclipse.lsp4j.jsonrpc.messages.Either
import kotlin.coroutines.resume

/** Connects a client-created progress token to its [WrapperProgress] while the request of the token runs. */
internal object ProgressTokenPipe {
    suspend fun listen(client: LspClientImpl, token: String) = listen(client, Either.forLeft(token))

    suspend fun listen(client: LspClientImpl, token: Int) = listen(client, Either.forRight(token))

    private suspend fun listen(client: LspClientImpl, token: Either<String, Int>) {
        val holder = client.serverWrapper
        val progress = WrapperProgress(holder.scope)
        holder.workDoneProgresses()[token] = progress
        try {
            // Resumes only while still active, because cancellation may already have ended the
            // continuation. The finally removes the token both on close and on cancellation.
            suspendCancellableCoroutine { c -> progress.channel.invokeOnClose { if (c.isActive) c.resume(Unit) } }
        } finally {
            holder.workDoneProgresses().remove(token)
        }
    }
}
