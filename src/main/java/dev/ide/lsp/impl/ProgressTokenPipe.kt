package dev.ide.lsp.impl

import kotlinx.coroutines.suspendCancellableCoroutine
import org.eclipse.lsp4j.jsonrpc.messages.Either
import kotlin.coroutines.resume

/** Connects a client-created progress token to its [WrapperProgress] while the request of the token runs. */
internal object ProgressTokenPipe {
    suspend fun listen(client: LspClientImpl, token: String) = listen(client, Either.forLeft<String, Int>(token))

    suspend fun listen(client: LspClientImpl, token: Int) = listen(client, Either.forRight<String, Int>(token))

    /** Registers a progress for [token] and keeps it until its channel is closed (its request ended). */
    private suspend fun listen(client: LspClientImpl, token: Either<String, Int>) {
        val holder = client.serverWrapper
        val progress = WrapperProgress(holder.scope)
        holder.workDoneProgresses()[token] = progress
        try {
            suspendCancellableCoroutine { continuation ->
                progress.channel.invokeOnClose { if (continuation.isActive) continuation.resume(Unit) }
            }
        } finally {
            holder.workDoneProgresses().remove(token)
        }
    }
}
