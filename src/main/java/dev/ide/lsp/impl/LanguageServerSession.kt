/*
 * Runs one language server process over lsp4j. start launches the descriptor's command line and
 * wires the process's stdin and stdout into a Launcher whose local service adapts LspClientImpl.
 * It then does the initialize handshake and stores the server's capabilities in the client. stop
 * reverses this: shutdown and exit while isRunning, then it waits for the process or kills it,
 * disposes progress and cancels scope. isRunning is set from start, stop and the process exit
 * callback, and ServerCallbackWrapper reads it to drop results once it is false.
 */
package dev.ide.lsp.impl

import com.intellij.openapi.application.readAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import dev.j_a.ide.lsp.api.SuspendingIdeLanguageServer
import dev.j_a.ide.lsp.api.descriptor.LanguageServerDescriptor
import dev.j_a.ide.lsp.kotlin.services.adapters.LanguageClientAdapter
import dev.j_a.ide.lsp.lsp4j.IntWorkDoneSequence
import dev.j_a.ide.lsp4j.RunSafely
import kotlinx.coroutines.*
import org.eclipse.lsp4j.*
import org.eclipse.lsp4j.jsonrpc.Launcher
import org.eclipse.lsp4j.services.LanguageServer
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/** One run of a server process: the process, the lsp4j connection and [LspClientImpl] as the client. */
internal class LanguageServerSession(
    val project: Project,
    val descriptor: LanguageServerDescriptor<*>,
    parentScope: CoroutineScope,
) : ClientHolder<LanguageServer>() {
    /**
     * A child SupervisorJob of the parent's job: one failing child coroutine does not cancel its
     * siblings, and cancelling the parent still cancels this scope.
     */
    override val scope = CoroutineScope(SupervisorJob(parentScope.coroutineContext.job) + Dispatchers.IO)
    val clientCapabilities: ClientCapabilities = LspClientCapabilities.createClientCapabilities()
    val client = LspClientImpl(project, descriptor, IntWorkDoneSequence(), clientCapabilities)
    private lateinit var process: Process
    override lateinit var languageServer: LanguageServer
    lateinit var server: SuspendingIdeLanguageServer
    var initializeResultOrNull: InitializeResult? = null

    @Volatile
    var isRunning = false
        private set

    suspend fun start(configuration: LanguageServerConfigurationImpl) {
        client.setServerWrapper(this)
        client.setConfiguration(configuration)
        val commandLine = descriptor.createCommandLine()
        LOG.info("Starting ${descriptor.presentableName}: ${commandLine.joinToString(" ")}")
        process = ProcessBuilder(commandLine).directory(descriptor.workingDirectory).start()
        // Fires when the process dies on its own, so isRunning turns false even without stop.
        process.onExit().thenRun { isRunning = false }
        val logger = descriptor.serverSupport.logger
        // Drains stderr on a daemon thread into the support's debug log, line by line, for the
        // life of the process.
        thread(isDaemon = true, name = "${descriptor.id} stderr") { process.errorStream.bufferedReader().forEachLine { logger.debug(it) } }
        @Suppress("UNCHECKED_CAST")
        val launcher = Launcher.Builder<LanguageServer>().setLocalService(LanguageClientAdapter(client, scope))
            .setRemoteInterface(descriptor.serverInterface as Class<LanguageServer>)
            .setInput(process.inputStream).setOutput(process.outputStream).create()
        languageServer = launcher.remoteProxy
        server = SuspendingIdeLanguageServer(languageServer, scope, launcher.remoteEndpoint)
        // Listening starts before initialize is sent, so the response can be read.
        launcher.startListening()
        isRunning = true
        // Folders are collected inside a read action. rootUri takes the first folder's URI, or
        // null when there are none.
        val folders = readAction { descriptor.workspaceFolders.findWorkspaceFolders(project).map { WorkspaceFolders.toWorkspaceFolder(it) } }
        val params = InitializeParams().apply {
            processId = ProcessHandle.current().pid().toInt()
            capabilities = clientCapabilities
            workspaceFolders = folders
            @Suppress("DEPRECATION")
            rootUri = folders.firstOrNull()?.uri
            initializationOptions = descriptor.createInitializationOptions()
        }
        // initialize must answer within 60 000 ms, else withTimeout throws and start fails.
        // Capabilities are stored before initialized is sent.
        val result = withTimeout(60_000) { server.initialize(params) }
        initializeResultOrNull = result
        client.serverCapabilities.capabilities = result.capabilities
        server.initialized()
    }

    /** `shutdown` and `exit`, then the process ends (or is killed) and the session's work is cancelled. */
    suspend fun stop() {
        if (isRunning) {
            // Cleared before shutdown, so wrappers that check isRunning drop whatever arrives
            // during shutdown.
            isRunning = false
            RunSafely.run("shutdown of ${descriptor.presentableName}") {
                // shutdown gets at most SHUTDOWN_TIMEOUT_MS; exit is sent only after shutdown
                // returns.
                withTimeout(SHUTDOWN_TIMEOUT_MS) { server.shutdown() }
                server.exit()
            }
        }
        // Waits up to 5 000 ms for the process to end, then kills it. The isInitialized check
        // covers a start that failed before the process existed.
        if (::process.isInitialized && !process.waitFor(SHUTDOWN_TIMEOUT_MS, TimeUnit.MILLISECONDS)) process.destroyForcibly()
        client.disposeProgress()
        scope.cancel()
    }

    companion object {
        private val LOG = Logger.getInstance(LanguageServerSession::class.java)
        private const val SHUTDOWN_TIMEOUT_MS = 5_000L
    }
}
