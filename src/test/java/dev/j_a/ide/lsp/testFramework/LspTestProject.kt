package dev.j_a.ide.lsp.testFramework

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.LanguageServerManager
import dev.j_a.ide.lsp.api.uri.DocumentUri
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.copyToRecursively

/**
 * A project on a temporary copy of `example/workspace` (or on [folder]), as the IDE would open it: the stand-in
 * loads plugin.xml, so the example's servers start when a file opens in an editor.
 *
 *     LspTestProject().use { p ->
 *         val file = p.openInEditor("hello.cpp")          // fires FileOpenListener
 *         val clangd = p.awaitServer(file, "clangd")      // initialized
 *         p.awaitOpened(clangd, file)                     // didOpen sent
 *     }                                                   // close: shutdown + exit
 */
class LspTestProject(folder: Path? = null) : AutoCloseable {
    val root: Path = folder ?: Files.createTempDirectory("lsp-test").also {
        @OptIn(kotlin.io.path.ExperimentalPathApi::class)
        Path.of("example/workspace").copyToRecursively(it, followLinks = false, overwrite = true)
    }
    val project: Project = ApplicationManager.getApplication().let { ProjectManager.getInstance().loadAndOpenProject(root) }

    fun file(relativePath: String): VirtualFile =
        LocalFileSystem.getInstance().findFileByNioPath(root.resolve(relativePath)) ?: error("no $relativePath in $root")

    /** Opens the file in an editor, with the caret at [offset]. */
    fun openInEditor(relativePath: String, offset: Int = 0): VirtualFile {
        val file = file(relativePath)
        FileEditorManager.getInstance(project).openTextEditor(OpenFileDescriptor(project, file, offset), true)
        return file
    }

    fun editor(file: VirtualFile): Editor =
        FileEditorManager.getInstance(project).openTextEditor(OpenFileDescriptor(project, file), false)!!

    /** Waits until the server [descriptorId] that serves [file] answered `initialize`. */
    fun awaitServer(file: VirtualFile, descriptorId: String, timeoutMs: Long = 60_000): LanguageServerConfiguration<*> =
        waitFor(timeoutMs, "server $descriptorId for ${file.name}") {
            LanguageServerManager.getInstance(project).findServerConfigurations(file).firstOrNull { it.descriptor.id == descriptorId }
        }

    /** Waits until [file] was opened at the server (`textDocument/didOpen`). */
    fun awaitOpened(configuration: LanguageServerConfiguration<*>, file: VirtualFile, timeoutMs: Long = 30_000) {
        waitFor(timeoutMs, "${file.name} opened at ${configuration.descriptor.id}") {
            configuration.client.isManaged(DocumentUri.of(file)).takeIf { it }
        }
    }

    override fun close() {
        ProjectManager.getInstance().closeAndDispose(project)
    }

    companion object {
        fun <T : Any> waitFor(timeoutMs: Long, what: String, probe: () -> T?): T {
            val end = System.currentTimeMillis() + timeoutMs
            while (true) {
                probe()?.let { return it }
                check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
                Thread.sleep(20)
            }
        }
    }
}
