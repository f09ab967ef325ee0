/*
 * Gives tests a real project on a throwaway copy of the example workspace, plus helpers that open
 * files, look up PSI and editors, and wait for language servers. waitFor polls a probe every 20 ms
 * until it returns non-null or a timeout fails the test, and until wraps it for boolean
 * conditions. A typical test opens a file, waits for the server configuration with a given
 * descriptor id, and then waits until that server's client manages the file's URI. close closes
 * and disposes the project.
 */
package dev.j_a.ide.lsp.testFramework

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileEditor.*
import com.intellij.openapi.project.*
import com.intellij.openapi.vfs.*
import com.intellij.psi.*
import dev.j_a.ide.lsp.api.*
import dev.j_a.ide.lsp.api.client.LanguageServerPushDiagnosticsListener
import dev.j_a.ide.lsp.api.uri.DocumentUri
import org.eclipse.lsp4j.PublishDiagnosticsParams
import java.nio.file.*
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.io.path.copyToRecursively

/** The extensions of plugin.xml at `com.intellij.`[name]. */
fun <T : Any> ep(name: String): List<T> = ExtensionPointName.create<T>("com.intellij.$name").extensionList

/** A project on a temporary copy of `example/workspace` (or on [folder]); the example's servers start when a file opens in an editor. */
class LspTestProject(folder: Path? = null) : AutoCloseable {
    /**
     * A given folder is opened in place, so changes stay there; otherwise every instance gets its
     * own fresh copy.
     */
    val root: Path = folder ?: Files.createTempDirectory("lsp-test").also {
        @OptIn(kotlin.io.path.ExperimentalPathApi::class)
        Path.of("example/workspace").copyToRecursively(it, followLinks = false, overwrite = true)
    }
    val project: Project = ApplicationManager.getApplication().let { ProjectManager.getInstance().loadAndOpenProject(root) }

    /**
     * Paths resolve against root, and an absolute path, as the sync test passes, is used unchanged
     * by Path.resolve; a missing file fails with an error naming both.
     */
    fun file(relativePath: String): VirtualFile =
        LocalFileSystem.getInstance().findFileByNioPath(root.resolve(relativePath)) ?: error("no $relativePath in $root")

    fun text(relativePath: String): String = Files.readString(root.resolve(relativePath))

    fun psiFile(file: VirtualFile): PsiFile = PsiManager.getInstance(project).findFile(file)!!

    /**
     * Opens and focuses an editor at the offset; the editor itself is not returned, only the file.
     */
    fun openInEditor(relativePath: String, offset: Int = 0): VirtualFile =
        file(relativePath).also { FileEditorManager.getInstance(project).openTextEditor(OpenFileDescriptor(project, it, offset), true) }

    /** Opens [relativePath] at [offset] and waits until [server] has it open. */
    fun openWith(relativePath: String, server: String, offset: Int = 0): VirtualFile = openInEditor(relativePath, offset).also { awaitOpened(it, server) }

    /**
     * Opens without focus and returns the existing editor if the file is already open; the !!
     * fails when no text editor can be made.
     */
    fun editor(file: VirtualFile): Editor =
        FileEditorManager.getInstance(project).openTextEditor(OpenFileDescriptor(project, file), false)!!

    /**
     * Looks among the manager's configurations for the file for one with the descriptor id, for up
     * to 60 seconds.
     */
    fun awaitServer(file: VirtualFile, descriptorId: String): LanguageServerConfiguration<*> =
        waitFor(60_000, "server $descriptorId for ${file.name}") {
            LanguageServerManager.getInstance(project).findServerConfigurations(file).firstOrNull { it.descriptor.id == descriptorId }
        }

    fun awaitOpened(configuration: LanguageServerConfiguration<*>, file: VirtualFile) =
        until("${file.name} opened at ${configuration.descriptor.id}") { configuration.client.isManaged(DocumentUri.of(file)) }

    /**
     * Waits first for the server of the file, then for the file to be opened at it, and returns
     * the configuration.
     */
    fun awaitOpened(file: VirtualFile, server: String) = awaitServer(file, server).also { awaitOpened(it, file) }

    /**
     * Records every diagnostic push for the project from now on; the copy-on-write list can be
     * read while other threads add to it, and the bus connection is never disconnected.
     */
    fun pushedDiagnostics() = CopyOnWriteArrayList<PublishDiagnosticsParams>().also { list ->
        project.messageBus.connect().subscribe(LanguageServerPushDiagnosticsListener.TOPIC, object : LanguageServerPushDiagnosticsListener {
            override fun receivedPushDiagnostics(configuration: LanguageServerConfiguration<*>, params: PublishDiagnosticsParams) { list += params }
        })
    }

    override fun close() { ProjectManager.getInstance().closeAndDispose(project) }

    companion object {
        fun <T : Any> waitFor(timeoutMs: Long, what: String, probe: () -> T?): T {
            val end = System.currentTimeMillis() + timeoutMs
            while (true) {
                probe()?.let { return it }
                // The probe runs before the deadline is checked, so it runs at least once even
                // with a zero timeout, and a result found on the last try still wins.
                check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
                Thread.sleep(20)
            }
        }

        /**
         * takeIf turns false into null, so waitFor keeps polling until ok is true.
         */
        fun until(what: String, timeoutMs: Long = 30_000, ok: () -> Boolean) { waitFor(timeoutMs, what) { ok().takeIf { it } } }
    }
}
