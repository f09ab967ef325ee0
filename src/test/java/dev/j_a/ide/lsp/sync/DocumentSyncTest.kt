/*
 * Tests how editor and file system changes reach language servers. It covers typing and closing
 * with clangd; file creation, deletion and a new content root with pyright; a rename with the
 * typescript server; and FileOperationFilter matching on its own. Most checks watch for the
 * server's reaction, such as pushed or pulled diagnostics or a rewritten import. They poll with
 * until because the servers answer asynchronously.
 */
package dev.j_a.ide.lsp.sync

import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.command.CommandProcessor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.roots.ProjectRootManager
import com.intellij.openapi.vfs.*
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.uri.DocumentUri
import dev.j_a.ide.lsp.lsp4j.FileOperationFilter
import dev.j_a.ide.lsp.testFramework.LspTestProject
import dev.j_a.ide.lsp.testFramework.LspTestProject.Companion.until
import kotlinx.coroutines.runBlocking
import org.eclipse.lsp4j.*
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import java.nio.file.Files

class DocumentSyncTest {
    /** Whether pyright's pulled diagnostics of [file] name [name]. */
    private fun LanguageServerConfiguration<*>.names(file: VirtualFile, name: String) = runBlocking {
        // Pulls diagnostics with a document diagnostic request; a report without its left, full
        // side, such as an unchanged report, counts as naming nothing.
        sendRequestAsync { it.textDocumentService.diagnostic(DocumentDiagnosticParams(DocumentUri.of(file).asIdentifier())) }.left?.items.orEmpty().any { name in it.message }
    }

    @Test
    fun `an edit reaches clangd as didChange and closing the editor sends didClose`() = LspTestProject().use { p ->
        val pushed = p.pushedDiagnostics()
        val file = p.openInEditor("sync/edit.c")
        val clangd = p.awaitOpened(file, "clangd")
        val document = p.editor(file).document
        // The insertion at offset 20 runs in a write action inside a command, the way typing is
        // done.
        CommandProcessor.getInstance().executeCommand(p.project, { runWriteAction { document.insertString(20, "int y = missing_name;\n") } }, "Typing", null, document)
        until("diagnostics naming the new error") { pushed.any { d -> d.diagnostics.any { "missing_name" in it.message } } }
        FileEditorManager.getInstance(p.project).closeFile(file)
        // Once the editor closes, the client no longer manages the file's URI, which the test
        // takes as didClose having gone out.
        assertFalse(clangd.client.isManaged(DocumentUri.of(file)))
    }

    @Test
    fun `pyright hears of created and deleted modules through its file watchers and of a folder added to the project as a workspace folder`(): Unit = LspTestProject().use { p ->
        val file = p.openInEditor("sync/watched.py")
        val pyright = p.awaitOpened(file, "pyright")
        // Before the module exists, pyright reports the import of sync_helper as unresolved.
        until("unresolved import") { pyright.names(file, "sync_helper") }
        // Created through the VFS inside a write action, which VFS changes require.
        val module = runWriteAction { file.parent!!.createChildData(null, "sync_helper.py").also { it.setBinaryContent("X = 1\n".toByteArray()) } }
        until("import resolved after create") { !pyright.names(file, "sync_helper") }
        runWriteAction { module.delete(null) }
        until("import unresolved after delete") { pyright.names(file, "sync_helper") }
        // A folder outside the project; the file in sub imports helper_b from the folder's top
        // level, which the test expects to resolve only after the folder becomes a content root.
        val folder = Files.createTempDirectory("lsp-folder")
        Files.writeString(folder.resolve("helper_b.py"), "VALUE = 1\n")
        Files.writeString(Files.createDirectories(folder.resolve("sub")).resolve("extra.py"), "import helper_b\n\nprint(helper_b.VALUE)\n")
        val extra = p.openInEditor(folder.resolve("sub/extra.py").toString())
        p.awaitOpened(pyright, extra)
        until("unresolved import") { pyright.names(extra, "helper_b") }
        ProjectRootManager.getInstance(p.project).changeContentRoots { it.add(p.file(folder.toString())) }
        until("import resolved in the new folder") { !pyright.names(extra, "helper_b") }
        folder.toFile().deleteRecursively()
    }

    @Test
    fun `renaming a module makes typescript-language-server rewrite its import`() = LspTestProject().use { p ->
        val file = p.openWith("rename/main.ts", "typescript")
        // The rename goes through the VFS; the test only waits for the new module name to show up
        // in main.ts.
        runWriteAction { file.parent!!.findChild("util.ts")!!.rename(null, "helpers.ts") }
        until("rewritten import") { "\"./helpers\"" in p.editor(file).document.text }
    }

    @Test
    fun `file operation filters follow scheme, glob, kind and case`() {
        val dir = Files.createTempDirectory("lsp-filter")
        // Builds options with one filter and checks a local path against them; the default path
        // has the upper-case extension .TS under the temp dir.
        fun matches(glob: String, path: String = "$dir/a/Main.TS", kind: String? = null, ignoreCase: Boolean = false, scheme: String = "file") =
            FileOperationFilter.matches(FileOperationOptions(listOf(org.eclipse.lsp4j.FileOperationFilter(FileOperationPattern(glob).apply {
                matches = kind
                if (ignoreCase) options = FileOperationPatternOptions(true)
            }, scheme))), DocumentUri.ofLocalPath(path))
        // Main.TS matches *.{ts,js} only when case is ignored.
        assertTrue(matches("**/*.{ts,js}", ignoreCase = true))
        assertFalse(matches("**/*.{ts,js}"))
        // A filter for the scheme untitled never matches a file URI, whatever the glob.
        assertFalse(matches("**/*.TS", scheme = "untitled"))
        assertTrue(matches("**/*.TS", kind = FileOperationPatternKind.File))
        // The temp dir exists as a folder, so a filter limited to files rejects it even with the
        // glob **.
        assertFalse(matches("**", "$dir", FileOperationPatternKind.File))
        assertTrue(matches("**/lsp-filter*", "$dir", FileOperationPatternKind.Folder))
        // ? matches the single character M, and [!x] matches T, which is any character but x.
        assertTrue(matches("**/a/?ain.[!x]S"))
        dir.toFile().delete()
    }
}
