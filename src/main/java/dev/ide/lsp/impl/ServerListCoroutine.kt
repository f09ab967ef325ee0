/*
 * Captures a manager and a server list so that run starts all of them in one suspending call.
 */
package dev.ide.lsp.impl

import org.eclipse.lsp4j.services.LanguageServer

internal class ServerListCoroutine(
    private val manager: LanguageServerManager2,
    private val servers: List<ServerHolder<LanguageServer>>
) {
    suspend fun run() {
        manager.startAll(servers)
    }
}
