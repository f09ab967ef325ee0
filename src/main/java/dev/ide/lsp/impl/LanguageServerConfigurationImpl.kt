/*
 * A configuration view over one running or stopped session. Most properties read the session on
 * every access, so position encoding and server info reflect the initialize result once it exists.
 * Feature checks combine the descriptor, client capabilities and server capabilities. Requests run
 * in the session's coroutine scope.
 */
package dev.ide.lsp.impl

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import dev.j_a.ide.lsp.api.*
import dev.j_a.ide.lsp.api.clientCapabilities.*
import dev.j_a.ide.lsp.api.descriptor.LanguageServerDescriptor
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeature
import dev.j_a.ide.lsp.positionEncoding.PositionEncoding
import kotlinx.coroutines.*
import org.eclipse.lsp4j.services.LanguageServer

internal class LanguageServerConfigurationImpl(
    override val project: Project,
    descriptor: LanguageServerDescriptor<*>,
    val session: LanguageServerSession,
) : LanguageServerConfiguration<LanguageServer> {
    @Suppress("UNCHECKED_CAST")
    override val descriptor = descriptor as LanguageServerDescriptor<LanguageServer>
    /**
     * Identified by the descriptor id and the project base path, falling back to the project name
     * when there is no base path.
     */
    override val id = LanguageServerConfigurationId(descriptor.id, project.basePath ?: project.name)
    /**
     * Before initialization the encoding comes from PositionEncoding.of(null).
     */
    override val positionEncoding get() = PositionEncoding.of(session.initializeResultOrNull?.capabilities?.positionEncoding)
    override val serverInfo get() = session.initializeResultOrNull?.serverInfo
    /**
     * Null whenever the session is not running, even though the session object stays.
     */
    override val server get() = if (session.isRunning) session.server else null
    override val client get() = session.client
    override val serverCapabilities get() = session.client.serverCapabilities
    val isRunning get() = session.isRunning

    override fun isSupported(file: VirtualFile?, serverFeature: ServerFeature<*>, clientFeature: ClientFeature?) =
        getValueIfSupported(file, serverFeature, clientFeature) != null

    override fun <T : Any> getValueIfSupported(file: VirtualFile?, serverFeature: ServerFeature<T>, clientFeature: ClientFeature?): T? {
        // The checks run in order: the descriptor must support the file, then the client
        // capability must be advertised, then the server's value for the file and its language id
        // is returned. A null at any step means unsupported.
        if (file != null && !descriptor.isSupported(file)) return null
        if (clientFeature != null && clientFeature !in session.clientCapabilities) return null
        return serverCapabilities.getValue(serverFeature, file, file?.let(descriptor::getLanguageId))
    }

    @Suppress("UNCHECKED_CAST")
    override suspend fun <R> sendRequestAsync(block: suspend (SuspendingIdeLanguageServer) -> R): R {
        // Throws IllegalStateException instead of returning null when the session is not running.
        check(session.isRunning) { "${descriptor.presentableName} is not running" }
        // Runs in the session's scope, so stopping the session cancels pending requests; the
        // result is cast unchecked to R.
        return session.scope.async(block = ServerCallBridgeLambda(block, session)).await() as R
    }

    /**
     * Fire and forget: only the launched Job is returned, with no running check.
     */
    override fun sendRequest(block: suspend (SuspendingIdeLanguageServer) -> Unit) = session.scope.launch(block = ServerCallLambda(block, session))

    override fun toString() = "${descriptor.presentableName} ($id)"
}
