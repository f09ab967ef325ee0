/*
 * Checks that document, file and workspace changes reach the servers by printing the diagnostics
 * that come back. printPulled polls the diagnostic service every 300 ms until a predicate accepts
 * the list or 20 s pass, and printDiagnostics prints either outcome. openTemporary wraps a block
 * with opening a file and cleaning up. edit-diagnostics waits for a pushed publishDiagnostics.
 * watched-files creates and deletes a sibling module. folders adds and removes a content root.
 * rename-file renames a module and back, waiting for the import to change.
 */
package dev.j_a.ide.lsp.example.commands

import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.command.CommandProcessor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.roots.ProjectRootManager
import com.intellij.openapi.vfs.*
import dev.ide.lsp.features.diagnostics.LanguageServerDiagnosticService
import dev.j_a.ide.lsp.api.uri.DocumentUri
import dev.j_a.ide.lsp.example.*
import dev.j_a.ide.lsp.example.Command
import kotlinx.coroutines.*
import org.eclipse.lsp4j.*
import java.nio.file.*

/** Gets the servers' diagnostics of [target] until [accept] takes them (at most 20 seconds) and prints them. */
internal suspend fun ExampleContext.printPulled(title: String, target: VirtualFile = file, accept: (List<Diagnostic>) -> Boolean) = printDiagnostics(title, withTimeoutOrNull(20_000) {
    // Holds the last poll, which is returned once accept passes. On timeout, withTimeoutOrNull
    // gives null, which prints as "(none in time)".
    var items: List<Diagnostic>
    do {
        // The delay comes first, so even the first check happens 300 ms after the call.
        delay(300)
        // Merges the diagnostics of all servers into one list.
        items = LanguageServerDiagnosticService.getInstance(project).diagnostics(target).values.flatten()
    } while (!accept(items))
    items
})

internal fun printDiagnostics(title: String, diagnostics: List<Diagnostic>?) {
    println("$title:" + if (diagnostics == null) " (none in time)" else "")
    diagnostics?.forEach { println("  ${it.range.start.line + 1}:${it.range.start.character + 1} ${it.severity?.name?.lowercase()}: ${it.message.lines().first()}") }
}

/** Opens [name] of [folder] for [block], then closes it and deletes the folder. */
internal suspend fun ExampleContext.openTemporary(folder: Path, name: String, block: suspend (VirtualFile) -> Unit) {
    // The file must already exist under the folder, since the `!!` requires a match.
    val file = LocalFileSystem.getInstance().findFileByNioPath(folder.resolve(name))!!
    try {
        FileEditorManager.getInstance(project).openFile(file, false)
        block(file)
    } finally {
        // The finally block runs even when the block throws or is cancelled, so the editor closes
        // and the folder is removed.
        FileEditorManager.getInstance(project).closeFile(file)
        folder.toFile().deleteRecursively()
    }
}

internal val syncCommands: Map<String, Command> = mapOf(
    // types a line, prints clangd's new diagnostics
    "edit-diagnostics" to command {
        // Completed by the first push for this file that has diagnostics. Later pushes do not
        // change it, because complete on a completed deferred returns false.
        val pushed = CompletableDeferred<PublishDiagnosticsParams>()
        // Registered before the edit, so a push right after the insert is not missed.
        onPushed { if (DocumentUri.of(it.uri) == DocumentUri.of(file) && it.diagnostics.isNotEmpty()) pushed.complete(it) }
        val text = args.firstOrNull() ?: "int y = undefined_value;"
        // Inserts the text plus a newline through a CommandProcessor command and a write action,
        // as typing does.
        CommandProcessor.getInstance().executeCommand(project, { runWriteAction { document.insertString(offset, text + "\n") } }, "Typing", null, document)
        println("inserted at $offset: $text")
        printDiagnostics("diagnostics after the edit", withTimeoutOrNull(30_000) { pushed.await().diagnostics })
    },
    // creates and deletes a module the file imports
    "watched-files" to command {
        val name = args.firstOrNull() ?: "sync_helper.py"
        // Matches the module name without ".py", e.g. "sync_helper" for "sync_helper.py", inside
        // diagnostic messages.
        val unresolved = { list: List<Diagnostic> -> list.any { name.removeSuffix(".py") in it.message } }
        printPulled("before", accept = unresolved)
        // Creates the module beside the current file with a small function.
        val created = runWriteAction { file.parent!!.createChildData(null, name).also { it.setBinaryContent("def greet(name):\n    return name\n".toByteArray()) } }
        // After creation, waits until no message names the module. After deletion, waits until one
        // does again.
        printPulled("after creating ${created.name}") { !unresolved(it) }
        runWriteAction { created.delete(null) }
        printPulled("after deleting it", accept = unresolved)
    },
    // adds a content root and removes it (didChangeWorkspaceFolders)
    "folders" to command {
        // A temporary folder with helper_b.py and sub/extra.py, which imports it. The folder is no
        // content root until added.
        val folder = Files.createTempDirectory("lsp-example-folder")
        Files.writeString(folder.resolve("helper_b.py"), "VALUE = 1\n")
        Files.writeString(Files.createDirectories(folder.resolve("sub")).resolve("extra.py"), "import helper_b\n\nprint(helper_b.VALUE)\n")
        val root = LocalFileSystem.getInstance().findFileByNioPath(folder)!!
        val unresolved = { list: List<Diagnostic> -> list.any { "helper_b" in it.message } }
        openTemporary(folder, "sub/extra.py") { extra ->
            suspend fun roots(change: (MutableList<VirtualFile>) -> Unit, accept: (List<Diagnostic>) -> Boolean) {
                ProjectRootManager.getInstance(project).changeContentRoots(change)
                println("workspace/workspaceFolders answers: " + client.getWorkspaceFolders().joinToString { it.name })
                printPulled("sub/extra.py", extra, accept)
            }
            // Waits up to 10 s until the server's client manages extra.py. A timeout just moves
            // on.
            withTimeoutOrNull(10_000) { while (!server.client.isManaged(DocumentUri.of(extra))) delay(100) }
            printPulled("sub/extra.py", extra, unresolved)
            // With the folder as a root, the unresolved import should disappear; removing the root
            // should bring it back.
            roots({ it.add(root) }) { !unresolved(it) }
            roots({ it.remove(root) }, unresolved)
        }
    },
    // renames a module and back: the willRenameFiles edit fixes the import
    "rename-file" to command {
        // The module is looked up beside the current file, by default util.ts.
        val module = file.parent!!.findChild(args.getOrNull(0) ?: "util.ts") ?: return@command println("no such module beside ${file.name}")
        // The list is built before the loop, so module.name is still the original name. The second
        // pass renames it back.
        for (to in listOf(args.getOrNull(1) ?: "helpers.ts", module.name)) {
            val before = document.text
            runWriteAction { module.rename(null, to) }
            // Polls every 100 ms for up to 20 s until the document differs from its text before
            // the rename. A timeout still prints.
            withTimeoutOrNull(20_000) { while (document.text == before) delay(100) }
            println("renamed to $to; import in ${file.name}: ${document.text.lines().first { "import" in it }}")
        }
    },
)
