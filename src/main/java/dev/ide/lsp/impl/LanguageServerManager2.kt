/*
 * Keeps one server holder per descriptor id and starts, restarts and stops their sessions. Each
 * start gets a number from an increasing counter stored on the holder. startServer checks that
 * number before and after the slow session start and stops any session whose start was superseded.
 * A finished start publishes its configuration on the holder and sends it the files open in
 * editors. dispose clears the holders and blocks until every session has stopped.
 */
package dev.ide.lsp.impl

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.readAction
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.descriptor.LanguageServerDescriptor
import kotlinx.coroutines.*
import org.eclipse.lsp4j.services.LanguageServer
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

internal class LanguageServerManager2(private val project: Project, private val scope: CoroutineScope) : Disposable {
    private val holders = ConcurrentHashMap<String, ServerHolder<LanguageServer>>()
    private val requests = AtomicInteger()

    fun runningConfigurations(): List<LanguageServerConfiguration<*>> =
        holders.values.mapNotNull { holder -> holder.configuration?.takeIf { it.isRunning } }

    /** Starts the server of [descriptor] unless it is known already; a running one gets the newly opened files. */
    fun ensureStarted(descriptor: LanguageServerDescriptor<*>) {
        val created = ServerHolder<LanguageServer>(descriptor)
        // putIfAbsent makes concurrent calls for one id start a single server; the holder that
        // loses the race is discarded.
        val known = holders.putIfAbsent(descriptor.id, created)
        if (known == null) scope.launch { ServerListCoroutine(this@LanguageServerManager2, listOf(created)).run() }
        else known.configuration?.takeIf { it.isRunning }?.let { scope.launch { openEditorFiles(it) } }
    }

    fun restart(descriptorIds: Collection<String>? = null) {
        // A null id list restarts every holder.
        val servers = holders.values.filter { descriptorIds == null || it.descriptor.id in descriptorIds }
        scope.launch {
            // Old sessions stop first; holders keep their old configuration until a new start sets
            // one, and runningConfigurations hides it meanwhile through isRunning.
            servers.forEach { it.configuration?.session?.stop() }
            ServerListCoroutine(this@LanguageServerManager2, servers).run()
        }
    }

    suspend fun startAll(servers: List<ServerHolder<LanguageServer>>) = coroutineScope {
        for (server in servers) {
            // For example, while start 1 runs, a restart assigns 2; when start 1 finishes, the
            // check below sees 2 and stops its session.
            val requestId = requests.incrementAndGet()
            server.requestId = requestId
            launch { ServerStartCoroutine(this@LanguageServerManager2, server, requestId).run() }
        }
    }

    /** Runs the start [requestId] of [server], unless a newer start replaced it. */
    suspend fun startServer(server: ServerDescriptorHolder, descriptor: LanguageServerDescriptor<*>, requestId: Int) {
        val holder = server as ServerHolder<*>
        // Skips creating a session at all when already superseded or the project is gone.
        if (holder.requestId != requestId || project.isDisposed) return
        val session = LanguageServerSession(project, descriptor, scope)
        val configuration = LanguageServerConfigurationImpl(project, descriptor, session)
        try {
            session.start(configuration)
        } catch (e: Exception) {
            // Any failure stops the half-started session; cancellation is rethrown, and other
            // errors are logged and leave the holder's configuration unchanged.
            session.stop()
            if (e is CancellationException) throw e
            LOG.warn("${descriptor.presentableName} did not start", e)
            return
        }
        if (holder.requestId != requestId) return session.stop()
        holder.configuration = configuration
        LOG.info("${descriptor.presentableName} initialized: ${configuration.serverInfo?.name ?: descriptor.id}")
        openEditorFiles(configuration)
    }

    /**
     * Open editor files are listed in a read action; only valid files the descriptor supports are
     * opened at the server.
     */
    private suspend fun openEditorFiles(configuration: LanguageServerConfiguration<*>) =
        readAction { FileEditorManager.getInstance(project).openFiles.filter { it.isValid && configuration.descriptor.isSupported(it) } }
            .forEach { FileOpenHandler.openAt(configuration, it) }

    override fun dispose() {
        val sessions = holders.values.mapNotNull { it.configuration?.session }
        holders.clear()
        // Blocks the disposing thread until each session has stopped, one after another.
        runBlocking { sessions.forEach { it.stop() } }
    }

    companion object {
        private val LOG = Logger.getInstance(LanguageServerManager2::class.java)

        @JvmStatic
        fun getInstance(project: Project): LanguageServerManager2 = project.service()
    }
}
