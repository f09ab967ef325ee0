package dev.ide.lsp.impl

import kotlinx.coroutines.channels.Channel
import org.eclipse.lsp4j.PartialResultParams

internal class ProgressChannelCoroutine(
    private val action: suspend (PartialResultParams) -> Unit,
    private val params: PartialResultParams,
    private val channel: Channel<*>
) {
    suspend fun run() {
        try {
            action(params)
        } finally {
            // the channel is closed when the action ends, whether it succeeds or fails
            channel.close()
        }
    }
}
