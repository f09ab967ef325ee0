package dev.j_a.ide.lsp.sync

import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.command.CommandProcessor
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.roots.ProjectRootManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.client.LanguageServerPushDiagnosticsListener
import dev.j_a.ide.lsp.api.uri.DocumentUri
import dev.j_a.ide.lsp.lsp4j.FileOperationFilter
import dev.j_a.ide.lsp.testFramework.LspTestProject
import dev.j_a.ide.lsp.testFramework.LspTestProject.Companion.waitFor
import kotlinx.coroutines.runBlocking
import org.eclipse.lsp4j.DocumentDiagnosticParams
import org.eclipse.lsp4j.FileOperationFilter as LspFilter
import org.eclipse.lsp4j.FileOperationOptions
import org.eclipse.lsp4j.FileOperationPattern
import org.eclipse.lsp4j.FileOperationPatternKind
import org.eclipse.lsp4j.FileOperationPatternOptions
import org.eclipse.lsp4j.PublishDiagnosticsParams
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.nio.file.Files
import java.util.concurrent.CopyOnWriteArrayList

class DocumentSyncTest {
    private fun pulled(server: LanguageServerConfiguration<*>, file: VirtualFile): List<String> = runBlocking {
        server.sendRequestAsync { it.textDocumentService.diagnostic(DocumentDiagnosticParams(DocumentUri.of(file).asIdentifier())) }
            .left?.items.orEmpty().map { it.message }
    }

    @Test
    fun `an edit reaches clangd as didChange and closing the editor sends didClose`() = LspTestProject().use<LspTestProject, Unit> { p ->
        val pushed = CopyOnWriteArrayList<PublishDiagnosticsParams>()
        p.project.messageBus.connect().subscribe(LanguageServerPushDiagnosticsListener.TOPIC, object : LanguageServerPushDiagnosticsListener {
            override fun receivedPushDiagnostics(configuration: LanguageServerConfiguration<*>, params: PublishDiagnosticsParams) { pushed += params }
        })
        val file = p.openInEditor("sync/edit.c")
        val clangd = p.awaitServer(file, "clangd").also { p.awaitOpened(it, file) }
        val document = FileDocumentManager.getInstance().getDocument(file)!!
        CommandProcessor.getInstance().executeCommand(p.project, { runWriteAction { document.insertString(20, "int y = missing_name;\n") } }, "Typing", null, document)
        waitFor(30_000, "diagnostics naming the new error") { pushed.firstOrNull { d -> d.diagnostics.any { "missing_name" in it.message } } }
        FileEditorManager.getInstance(p.project).closeFile(file)
        assertFalse(clangd.client.isManaged(DocumentUri.of(file)))
    }

    @Test
    fun `pyright hears of created and deleted modules through its file watchers`() = LspTestProject().use<LspTestProject, Unit> { p ->
        val file = p.openInEditor("sync/watched.py")
        val pyright = p.awaitServer(file, "pyright").also { p.awaitOpened(it, file) }
        val unresolved = { pulled(pyright, file).any { "sync_helper" in it } }
        waitFor(30_000, "unresolved import") { unresolved().takeIf { it } }
        val module = runWriteAction { file.parent!!.createChildData(null, "sync_helper.py").also { it.setBinaryContent("X = 1\n".toByteArray()) } }
        waitFor(30_000, "import resolved after create") { (!unresolved()).takeIf { it } }
        runWriteAction { module.delete(null) }
        waitFor<Any>(30_000, "import unresolved after delete") { unresolved().takeIf { it } }
    }

    @Test
    fun `a folder added to the project reaches pyright as a workspace folder`() = LspTestProject().use<LspTestProject, Unit> { p ->
        val folder = Files.createTempDirectory("lsp-folder")
        Files.writeString(folder.resolve("helper_b.py"), "VALUE = 1\n")
        Files.createDirectories(folder.resolve("sub"))
        Files.writeString(folder.resolve("sub/extra.py"), "import helper_b\n")
        val root = LocalFileSystem.getInstance().findFileByNioPath(folder)!!
        val extra = LocalFileSystem.getInstance().findFileByNioPath(folder.resolve("sub/extra.py"))!!
        FileEditorManager.getInstance(p.project).openFile(extra, true)
        val pyright = p.awaitServer(extra, "pyright").also { p.awaitOpened(it, extra) }
        waitFor(30_000, "unresolved import") { pulled(pyright, extra).any { "helper_b" in it }.takeIf { it } }
        ProjectRootManager.getInstance(p.project).changeContentRoots { it.add(root) }
        waitFor(30_000, "import resolved in the new folder") { pulled(pyright, extra).none { "helper_b" in it }.takeIf { it } }
        folder.toFile().deleteRecursively()
    }

    @Test
    fun `renaming a module makes typescript-language-server rewrite its import`() = LspTestProject().use<LspTestProject, Unit> { p ->
        val file = p.openInEditor("rename/main.ts")
        p.awaitServer(file, "typescript").also { p.awaitOpened(it, file) }
        val document = FileDocumentManager.getInstance().getDocument(file)!!
        runWriteAction { file.parent!!.findChild("util.ts")!!.rename(null, "helpers.ts") }
        waitFor<Any>(30_000, "rewritten import") { document.text.takeIf { "\"./helpers\"" in it } }
    }

    @Test
    fun `file operation filters follow scheme, glob, kind and case`() {
        val dir = Files.createTempDirectory("lsp-filter")
        fun options(glob: String, kind: String? = null, ignoreCase: Boolean = false, scheme: String? = "file") =
            FileOperationOptions(listOf(LspFilter(FileOperationPattern(glob).apply {
                matches = kind
                if (ignoreCase) options = FileOperationPatternOptions(true)
            }, scheme)))
        val ts = DocumentUri.ofLocalPath("$dir/a/Main.TS")
        assertTrue(FileOperationFilter.matches(options("**/*.{ts,js}", ignoreCase = true), ts))
        assertFalse(FileOperationFilter.matches(options("**/*.{ts,js}"), ts))
        assertFalse(FileOperationFilter.matches(options("**/*.TS", scheme = "untitled"), ts))
        assertTrue(FileOperationFilter.matches(options("**/*.TS", FileOperationPatternKind.File), ts))
        assertFalse(FileOperationFilter.matches(options("**", FileOperationPatternKind.File), DocumentUri.ofLocalPath(dir.toString())))
        assertTrue(FileOperationFilter.matches(options("**/lsp-filter*", FileOperationPatternKind.Folder), DocumentUri.ofLocalPath(dir.toString())))
        assertEquals(true, FileOperationFilter.matches(options("**/a/?ain.[!x]S"), ts))
    }
}
