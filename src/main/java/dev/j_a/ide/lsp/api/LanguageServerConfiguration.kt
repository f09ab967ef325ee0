package dev.j_a.ide.lsp.api

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeature
import dev.j_a.ide.lsp.api.descriptor.LanguageServerDescriptor
import dev.j_a.ide.lsp.api.serverCapabilities.ServerCapabilitiesStore
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeature
import dev.j_a.ide.lsp.positionEncoding.PositionEncoding
import kotlinx.coroutines.Job
import org.eclipse.lsp4j.ServerInfo
import org.eclipse.lsp4j.services.LanguageServer

/** A server started for a project: what the features use to talk to it. */
interface LanguageServerConfiguration<S : LanguageServer> {
    val id: LanguageServerConfigurationId
    val project: Project
    val descriptor: LanguageServerDescriptor<S>

    /** The position encoding negotiated in `initialize`. */
    val positionEncoding: PositionEncoding

    /** The server's name and version from its `initialize` answer. */
    val serverInfo: ServerInfo?

    /** The running server, null once it stopped. */
    val server: SuspendingIdeLanguageServer?

    val client: IdeLanguageClient
    val serverCapabilities: ServerCapabilitiesStore

    /**
     * True if the server supports [serverFeature] (for [file], if given: the descriptor serves the file and
     * the server's registration selects it) and the client announced [clientFeature] (if given).
     */
    fun isSupported(file: VirtualFile?, serverFeature: ServerFeature<*>, clientFeature: ClientFeature?): Boolean

    /** The server's options for [serverFeature] if it [isSupported], else null. */
    fun <T : Any> getValueIfSupported(file: VirtualFile?, serverFeature: ServerFeature<T>, clientFeature: ClientFeature?): T?

    /** Runs [block] on the server and returns its result; throws if the server is not running. */
    suspend fun <R> sendRequestAsync(block: suspend (SuspendingIdeLanguageServer) -> R): R

    /** Runs [block] on the server without waiting for it. */
    fun sendRequest(block: suspend (SuspendingIdeLanguageServer) -> Unit): Job
}
