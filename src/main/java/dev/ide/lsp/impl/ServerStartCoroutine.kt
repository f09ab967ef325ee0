/*
 * Run asks the manager to start the held server with its own descriptor and the captured request
 * id.
 */
package dev.ide.lsp.impl

internal class ServerStartCoroutine(
    private val manager: LanguageServerManager2,
    private val server: ServerDescriptorHolder,
    private val requestId: Int
) {
    suspend fun run() {
        manager.startServer(server, server.descriptor, requestId)
    }
}
