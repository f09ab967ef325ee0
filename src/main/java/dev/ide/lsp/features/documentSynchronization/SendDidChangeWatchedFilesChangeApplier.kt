/*
 * Forwards file system changes to the servers that registered file watchers. A registration adds
 * its watchers to the applier of its session and lists that applier in a shared registry. On each
 * VFS change, the listener asks every running applier which events its watchers match before the
 * change, and sends those as didChangeWatchedFiles after it. Stopped sessions are dropped from the
 * registry whenever running() reads it.
 */
package dev.ide.lsp.features.documentSynchronization

import com.intellij.openapi.vfs.*
import com.intellij.openapi.vfs.newvfs.events.*
import dev.ide.lsp.impl.*
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.json.LanguageServerGson
import dev.j_a.ide.lsp.api.uri.DocumentUri
import dev.j_a.ide.lsp.lsp4j.lspGlobRegex
import kotlinx.coroutines.coroutineScope
import org.eclipse.lsp4j.*
import org.eclipse.lsp4j.FileChangeType.*
import java.util.concurrent.*

/** Tells the server of one session about the file changes that its registered watchers match. */
internal class SendDidChangeWatchedFilesChangeApplier(val languageServerSession: LanguageServerSession) {
    // Copy-on-write, since registrations add watchers while VFS events are being matched against
    // them.
    private val watchers = CopyOnWriteArrayList<FileSystemWatcher>()

    // Moves and renames become a deletion of the old path plus a creation of the new one; all
    // other events are ignored.
    fun changesFor(events: List<VFileEvent>): List<FileEvent> = events.flatMap { e ->
        when {
            e is VFileCreateEvent -> listOf(e.path to Created)
            e is VFileDeleteEvent -> listOf(e.path to Deleted)
            e is VFileContentChangeEvent -> listOf(e.path to Changed)
            e is VFileMoveEvent -> listOf(e.oldPath to Deleted, e.newPath to Created)
            e is VFilePropertyChangeEvent && e.propertyName == VirtualFile.PROP_NAME -> listOf(e.oldPath to Deleted, e.newPath to Created)
            else -> emptyList()
        }
    }.filter { (path, type) -> watchers.any { it.matches(path, type) } }.map { (path, type) -> FileEvent(DocumentUri.ofLocalPath(path).value, type) }

    fun send(changes: List<FileEvent>) {
        // Changes for a stopped session are dropped.
        if (languageServerSession.isRunning) languageServerSession.server.sendNow { SendDidChangeWatchedFiles(changes)(this) }
    }

    private fun FileSystemWatcher.matches(path: String, type: FileChangeType): Boolean {
        // The watch kind is a bit set (create 1, change 2, delete 4), with all three when none is
        // given. A deletion has type value 3, so it tests bit 1 shl 2, which is 4.
        if ((kind ?: 7) and (1 shl (type.value - 1)) == 0) return false
        val pattern = globPattern ?: return false
        // A plain glob must match the whole path.
        if (pattern.isLeft) return lspGlobRegex(pattern.left).matches(path)
        val base = pattern.right.baseUri.let { if (it.isLeft) it.left.uri else it.right }
        val basePath = DocumentUri.of(base).toPath()?.toString() ?: return false
        // A relative pattern matches the part of the path below its base. With base /p, the path
        // /p/src/a.kt is matched as src/a.kt, and a path outside the base never matches.
        return path.startsWith("$basePath/") && lspGlobRegex(pattern.right.pattern).matches(path.removePrefix("$basePath/"))
    }

    companion object {
        private val appliers = ConcurrentHashMap<LanguageServerSession, SendDidChangeWatchedFilesChangeApplier>()

        fun running(): List<SendDidChangeWatchedFilesChangeApplier> {
            // Prunes stopped sessions before the list is built.
            appliers.keys.removeIf { !it.isRunning }
            return appliers.values.toList()
        }

        suspend fun register(applier: SendDidChangeWatchedFilesChangeApplier, configuration: LanguageServerConfiguration<*>, session: LanguageServerSession, watchers: List<FileSystemWatcher>) {
            applier.watchers.addAll(watchers)
            appliers[session] = applier
        }
    }
}

/** Called for each `client/registerCapability` registration: applies the file watchers of `workspace/didChangeWatchedFiles`. */
internal suspend fun registerWatchedFiles(configuration: LanguageServerConfiguration<*>, registration: Registration) {
    if (registration.method != "workspace/didChangeWatchedFiles") return
    val session = (configuration as? LanguageServerConfigurationImpl)?.session ?: return
    val gson = LanguageServerGson.defaultGson
    // The options arrive untyped, so they pass through a JSON tree to become the typed
    // registration options.
    val options = gson.fromJson(gson.toJsonTree(registration.registerOptions), DidChangeWatchedFilesRegistrationOptions::class.java)
    // The session's running applier is found by identity and reused, so its watchers add up;
    // otherwise a new applier is made.
    val applier = SendDidChangeWatchedFilesChangeApplier.running().firstOrNull { it.languageServerSession === session } ?: SendDidChangeWatchedFilesChangeApplier(session)
    coroutineScope { ApplyWatchedFilesRegistration(applier, configuration, options)(this) }
}

/** Registered as `com.intellij.vfs.asyncListener`: after a file change, each server whose watchers match gets it. */
internal class WatchedFilesListener : AsyncFileListener {
    override fun prepareChange(events: List<VFileEvent>): AsyncFileListener.ChangeApplier? {
        // Matching runs in prepareChange; only appliers with at least one matching change are
        // kept.
        val pending = SendDidChangeWatchedFilesChangeApplier.running().map { it to it.changesFor(events) }.filter { it.second.isNotEmpty() }
        // Returning null tells the VFS that nothing needs to run after the change.
        return if (pending.isEmpty()) null else object : AsyncFileListener.ChangeApplier {
            override fun afterVfsChange() = pending.forEach { (applier, changes) -> applier.send(changes) }
        }
    }
}
