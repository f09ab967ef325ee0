/*
 * Starts listening on a server-supplied progress token in a coroutine launched in the server
 * wrapper's scope, or only logs a warning when no wrapper exists.
 */
package dev.ide.lsp.impl

import kotlinx.coroutines.launch
import org.eclipse.lsp4j.jsonrpc.messages.Either

internal class ProgressTokenHandler(private val client: LspClientImpl) {

    fun handleToken(token: Either<String, Int>) {

        val wrapper = client.serverWrapper

        if (wrapper == null) {
            LspClientImpl.log.warn(warningPrefix + token)
            return
        }

        wrapper.scope.launch {
            // Either side of the token goes to the matching listen overload.
            when (token.isLeft) {
                true -> ProgressTokenPipe.listen(client, token.left)
                else -> ProgressTokenPipe.listen(client, token.right)
            }
        }

    }

    private companion object {

        private val warningPrefix = ""

    }

}
