package dev.ide.lsp.impl

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import dev.j_a.ide.lsp.api.IdeLanguageClient
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.LanguageServerConfigurationId
import dev.j_a.ide.lsp.api.SuspendingIdeLanguageServer
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeature
import dev.j_a.ide.lsp.api.clientCapabilities.contains
import dev.j_a.ide.lsp.api.descriptor.LanguageServerDescriptor
import dev.j_a.ide.lsp.api.serverCapabilities.ServerCapabilitiesStore
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeature
import dev.j_a.ide.lsp.positionEncoding.PositionEncoding
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.eclipse.lsp4j.ServerInfo
import org.eclipse.lsp4j.services.LanguageServer

/** The configuration of a started server, backed by its [session]. */
internal class LanguageServerConfigurationImpl(
    override val project: Project,
    descriptor: LanguageServerDescriptor<*>,
    val session: LanguageServerSession,
) : LanguageServerConfiguration<LanguageServer> {
    @Suppress("UNCHECKED_CAST")
    override val descriptor: LanguageServerDescriptor<LanguageServer> = descriptor as LanguageServerDescriptor<LanguageServer>
    override val id = LanguageServerConfigurationId(descriptor.id, project.basePath ?: project.name)

    override val positionEncoding: PositionEncoding
        get() = PositionEncoding.of(session.initializeResultOrNull?.capabilities?.positionEncoding)

    override val serverInfo: ServerInfo? get() = session.initializeResultOrNull?.serverInfo
    override val server: SuspendingIdeLanguageServer? get() = if (session.isRunning) session.server else null
    override val client: IdeLanguageClient get() = session.client
    override val serverCapabilities: ServerCapabilitiesStore get() = session.client.serverCapabilities

    val isRunning: Boolean get() = session.isRunning

    override fun isSupported(file: VirtualFile?, serverFeature: ServerFeature<*>, clientFeature: ClientFeature?): Boolean =
        getValueIfSupported(file, serverFeature, clientFeature) != null

    override fun <T : Any> getValueIfSupported(file: VirtualFile?, serverFeature: ServerFeature<T>, clientFeature: ClientFeature?): T? {
        if (file != null && !descriptor.isSupported(file)) return null
        if (clientFeature != null && clientFeature !in session.clientCapabilities) return null
        return serverCapabilities.getValue(serverFeature, file, file?.let(descriptor::getLanguageId))
    }

    @Suppress("UNCHECKED_CAST")
    override suspend fun <R> sendRequestAsync(block: suspend (SuspendingIdeLanguageServer) -> R): R {
        check(session.isRunning) { "${descriptor.presentableName} is not running" }
        return session.scope.async(block = ServerCallBridgeLambda(block, session)).await() as R
    }

    override fun sendRequest(block: suspend (SuspendingIdeLanguageServer) -> Unit): Job =
        session.scope.launch(block = ServerCallLambda(block, session))

    override fun toString(): String = "${descriptor.presentableName} ($id)"
}
