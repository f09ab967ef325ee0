package dev.j_a.ide.lsp.api

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeature
import dev.j_a.ide.lsp.api.descriptor.LanguageServerDescriptor
import dev.j_a.ide.lsp.api.serverCapabilities.*
import dev.j_a.ide.lsp.positionEncoding.PositionEncoding
import kotlinx.coroutines.Job
import org.eclipse.lsp4j.ServerInfo
import org.eclipse.lsp4j.services.LanguageServer

interface LanguageServerConfiguration<S : LanguageServer> {
    val id: LanguageServerConfigurationId
    val project: Project
    val descriptor: LanguageServerDescriptor<S>
    val positionEncoding: PositionEncoding
    val serverInfo: ServerInfo?
    val server: SuspendingIdeLanguageServer?
    val client: IdeLanguageClient
    val serverCapabilities: ServerCapabilitiesStore

    /** True if the server supports [serverFeature] (for [file], if given) and the client announced [clientFeature] (if given). */
    fun isSupported(file: VirtualFile?, serverFeature: ServerFeature<*>, clientFeature: ClientFeature?): Boolean
    fun <T : Any> getValueIfSupported(file: VirtualFile?, serverFeature: ServerFeature<T>, clientFeature: ClientFeature?): T?
    /** Runs [block] on the server and returns its result; throws if the server is not running. */
    suspend fun <R> sendRequestAsync(block: suspend (SuspendingIdeLanguageServer) -> R): R
    fun sendRequest(block: suspend (SuspendingIdeLanguageServer) -> Unit): Job
}
