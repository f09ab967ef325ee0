package dev.j_a.ide.lsp.example.commands

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.command.CommandProcessor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.roots.ProjectRootManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.client.LanguageServerPushDiagnosticsListener
import dev.j_a.ide.lsp.api.uri.DocumentUri
import dev.j_a.ide.lsp.example.Command
import dev.j_a.ide.lsp.kotlin.services.adapters.SuspendLanguageClient
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull
import org.eclipse.lsp4j.Diagnostic
import org.eclipse.lsp4j.DidChangeConfigurationParams
import org.eclipse.lsp4j.DocumentDiagnosticParams
import org.eclipse.lsp4j.PublishDiagnosticsParams
import java.nio.file.Files

/** Pulls the file's diagnostics (`textDocument/diagnostic`) until [accept] takes them, for at most 20 seconds. */
internal suspend fun awaitPulled(configuration: LanguageServerConfiguration<*>, file: VirtualFile, accept: (List<Diagnostic>) -> Boolean) =
    withTimeoutOrNull(20_000) {
        var items: List<Diagnostic>
        do {
            delay(300)
            val report = configuration.sendRequestAsync { it.textDocumentService.diagnostic(DocumentDiagnosticParams(DocumentUri.of(file).asIdentifier())) }
            items = report.left?.items.orEmpty()
        } while (!accept(items))
        items
    }

internal fun printDiagnostics(title: String, diagnostics: List<Diagnostic>?) {
    println("$title:" + if (diagnostics == null) " (none in time)" else "")
    diagnostics?.forEach { println("  ${it.range.start.line + 1}:${it.range.start.character + 1} ${it.severity?.name?.lowercase()}: ${it.message.lines().first()}") }
}

/** Sets [path] (dotted) in the server's client settings, as the user would, and tells the server (`didChangeConfiguration`). */
internal fun changeSetting(configuration: LanguageServerConfiguration<*>, path: String, value: JsonElement) {
    val settings = configuration.descriptor.clientConfiguration.settings
    var obj: JsonObject = settings
    val parts = path.split('.')
    for (part in parts.dropLast(1)) obj = obj.getAsJsonObject(part) ?: JsonObject().also { obj.add(part, it) }
    obj.add(parts.last(), value)
    configuration.sendRequest { it.workspaceService.didChangeConfiguration(DidChangeConfigurationParams(settings)) }
}

/** A command: a suspending lambda (the `to` of mapOf would infer a plain one). */
private fun command(block: Command): Command = block

internal val syncCommands: Map<String, Command> = mapOf(
    // Types a line into the file (as the editor does: a command with the document) and prints clangd's new diagnostics.
    "edit-diagnostics" to command { ctx ->
        val pushed = CompletableDeferred<PublishDiagnosticsParams>()
        ctx.project.messageBus.connect(ctx.project).subscribe(LanguageServerPushDiagnosticsListener.TOPIC, object : LanguageServerPushDiagnosticsListener {
            override fun receivedPushDiagnostics(configuration: LanguageServerConfiguration<*>, params: PublishDiagnosticsParams) {
                if (DocumentUri.of(params.uri) == DocumentUri.of(ctx.file) && params.diagnostics.isNotEmpty()) pushed.complete(params)
            }
        })
        val text = ctx.args.firstOrNull() ?: "int y = undefined_value;"
        CommandProcessor.getInstance().executeCommand(ctx.project, {
            runWriteAction { ctx.document.insertString(ctx.offset, text + "\n") }
        }, "Typing", null, ctx.document)
        println("inserted at ${ctx.offset}: $text")
        printDiagnostics("diagnostics after the edit", withTimeoutOrNull(30_000) { pushed.await().diagnostics })
    },
    // Creates and deletes a module that the opened file imports; pyright hears of it through its file watchers.
    "watched-files" to command { ctx ->
        val configuration = ctx.servers.first()
        val name = ctx.args.firstOrNull() ?: "sync_helper.py"
        val unresolved = { list: List<Diagnostic> -> list.any { name.removeSuffix(".py") in it.message } }
        printDiagnostics("before", awaitPulled(configuration, ctx.file, unresolved))
        val created = runWriteAction { ctx.file.parent!!.createChildData(null, name).also { it.setBinaryContent("X = 1\n".toByteArray()) } }
        printDiagnostics("after creating ${created.name}", awaitPulled(configuration, ctx.file) { !unresolved(it) })
        runWriteAction { created.delete(null) }
        printDiagnostics("after deleting it", awaitPulled(configuration, ctx.file, unresolved))
    },
    // Adds a folder to the project's roots, then removes it: pyright gets didChangeWorkspaceFolders and resolves the
    // imports of a file in that folder from the folder's root.
    "folders" to command { ctx ->
        val configuration = ctx.servers.first()
        val folder = Files.createTempDirectory("lsp-example-folder")
        Files.writeString(folder.resolve("helper_b.py"), "VALUE = 1\n")
        Files.createDirectories(folder.resolve("sub"))
        Files.writeString(folder.resolve("sub/extra.py"), "import helper_b\n")
        val root = LocalFileSystem.getInstance().findFileByNioPath(folder)!!
        val extra = LocalFileSystem.getInstance().findFileByNioPath(folder.resolve("sub/extra.py"))!!
        val unresolved = { list: List<Diagnostic> -> list.any { "helper_b" in it.message } }
        suspend fun roots(change: (MutableList<VirtualFile>) -> Unit, accept: (List<Diagnostic>) -> Boolean) {
            ProjectRootManager.getInstance(ctx.project).changeContentRoots(change)
            println("workspace/workspaceFolders answers: " + (configuration.client as SuspendLanguageClient).getWorkspaceFolders().joinToString { it.name })
            printDiagnostics("sub/extra.py", awaitPulled(configuration, extra, accept))
        }
        try {
            FileEditorManager.getInstance(ctx.project).openFile(extra, false)
            withTimeoutOrNull(10_000) { while (!configuration.client.isManaged(DocumentUri.of(extra))) delay(100) }
            printDiagnostics("sub/extra.py", awaitPulled(configuration, extra, unresolved))
            roots({ it.add(root) }) { !unresolved(it) }
            roots({ it.remove(root) }, unresolved)
        } finally {
            FileEditorManager.getInstance(ctx.project).closeFile(extra)
            folder.toFile().deleteRecursively()
        }
    },
    // Renames a module (name and new name as arguments) and back: the server's willRenameFiles edit fixes the import.
    "rename-file" to command { ctx ->
        val module = ctx.file.parent!!.findChild(ctx.args.getOrNull(0) ?: "util.ts")!!
        for (to in listOf(ctx.args.getOrNull(1) ?: "helpers.ts", module.name)) {
            val before = ctx.document.text
            runWriteAction { module.rename(null, to) }
            withTimeoutOrNull(20_000) { while (ctx.document.text == before) delay(100) }
            println("renamed to $to; import in ${ctx.file.name}: ${ctx.document.text.lines().first { "import" in it }}")
        }
    },
)
