package dev.j_a.ide.lsp.example.commands

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.command.CommandProcessor
import com.intellij.openapi.project.Project
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.roots.ProjectRootManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.client.LanguageServerPushDiagnosticsListener
import dev.j_a.ide.lsp.api.uri.DocumentUri
import dev.j_a.ide.lsp.example.Command
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull
import org.eclipse.lsp4j.Diagnostic
import org.eclipse.lsp4j.DidChangeConfigurationParams
import org.eclipse.lsp4j.DocumentDiagnosticParams
import org.eclipse.lsp4j.PublishDiagnosticsParams
import java.nio.file.Files
import java.util.concurrent.CopyOnWriteArrayList

/** Collects the diagnostics that the servers push from now on. */
internal class PushedDiagnostics(project: Project) : LanguageServerPushDiagnosticsListener {
    private val received = CopyOnWriteArrayList<PublishDiagnosticsParams>()

    init {
        project.messageBus.connect(project).subscribe(LanguageServerPushDiagnosticsListener.TOPIC, this)
    }

    override fun receivedPushDiagnostics(configuration: LanguageServerConfiguration<*>, params: PublishDiagnosticsParams) {
        received.add(params)
    }

    val count: Int get() = received.size

    /** The first diagnostics for [file] pushed after the [after]th message that satisfy [accept], or null after [seconds]. */
    suspend fun await(file: VirtualFile, after: Int = 0, seconds: Long = 30, accept: (List<Diagnostic>) -> Boolean = { true }) =
        withTimeoutOrNull(seconds * 1000) {
            val uri = DocumentUri.of(file)
            while (true) {
                received.drop(after).lastOrNull { DocumentUri.of(it.uri) == uri && accept(it.diagnostics) }?.let { return@withTimeoutOrNull it.diagnostics }
                delay(100)
            }
            @Suppress("UNREACHABLE_CODE") null
        }
}

/** Pulls the file's diagnostics (`textDocument/diagnostic`) until [accept] takes them, for at most [seconds]. */
internal suspend fun awaitPulled(
    configuration: LanguageServerConfiguration<*>, file: VirtualFile, seconds: Long = 20, accept: (List<Diagnostic>) -> Boolean,
): List<Diagnostic>? = withTimeoutOrNull(seconds * 1000) {
    while (true) {
        val report = configuration.sendRequestAsync { it.textDocumentService.diagnostic(DocumentDiagnosticParams(DocumentUri.of(file).asIdentifier())) }
        val items = report.left?.items.orEmpty()
        if (accept(items)) return@withTimeoutOrNull items
        delay(300)
    }
    @Suppress("UNREACHABLE_CODE") null
}

internal fun printDiagnostics(title: String, diagnostics: List<Diagnostic>?) {
    println("$title:")
    if (diagnostics == null) println("  (none pushed in time)")
    diagnostics?.forEach { d ->
        println("  ${d.range.start.line + 1}:${d.range.start.character + 1} ${d.severity?.name?.lowercase()}: ${d.message.lines().first()}")
    }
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
    // Types a line into the file (as the editor does: a command with the document) and prints the server's new diagnostics.
    "edit-diagnostics" to command { ctx ->
        val pushed = PushedDiagnostics(ctx.project)
        val text = ctx.args.firstOrNull()?.replace("\\n", "\n") ?: "    int y = undefined_value;\n"
        CommandProcessor.getInstance().executeCommand(ctx.project, {
            runWriteAction { ctx.document.insertString(ctx.offset, text) }
        }, "Typing", null, ctx.document)
        println("inserted at ${ctx.offset}: ${text.trim()}")
        printDiagnostics("diagnostics after the edit", pushed.await(ctx.file) { list -> list.any { "undefined" in it.message } || ctx.args.isNotEmpty() })
    },
    // Creates and deletes a module that the opened file imports; the server hears of it through its file watchers.
    "watched-files" to command { ctx ->
        val configuration = ctx.servers.first()
        val name = ctx.args.firstOrNull() ?: "sync_helper.py"
        val module = name.removeSuffix(".py")
        printDiagnostics("before", awaitPulled(configuration, ctx.file) { list -> list.any { module in it.message } })
        val created = runWriteAction {
            ctx.file.parent!!.createChildData(null, name).also { it.setBinaryContent("def greet(name):\n    return 'hi ' + name\n".toByteArray()) }
        }
        println("created ${created.name}")
        printDiagnostics("after creating it", awaitPulled(configuration, ctx.file) { list -> list.none { module in it.message } })
        runWriteAction { created.delete(null) }
        println("deleted $name")
        printDiagnostics("after deleting it", awaitPulled(configuration, ctx.file) { list -> list.any { module in it.message } })
    },
    // Adds a folder to the project's roots, then removes it: the server gets didChangeWorkspaceFolders and resolves
    // the imports of a file in that folder from the folder's root.
    "folders" to command { ctx ->
        val configuration = ctx.servers.first()
        val folder = Files.createTempDirectory("lsp-example-folder")
        Files.writeString(folder.resolve("helper_b.py"), "VALUE = 1\n")
        Files.createDirectories(folder.resolve("sub"))
        Files.writeString(folder.resolve("sub/extra.py"), "import helper_b\n\nprint(helper_b.VALUE)\n")
        val root = LocalFileSystem.getInstance().findFileByNioPath(folder)!!
        val extra = root.findFileByRelativePath("sub/extra.py")!!
        val client = configuration.client as dev.j_a.ide.lsp.kotlin.services.adapters.SuspendLanguageClient
        try {
            FileEditorManager.getInstance(ctx.project).openFile(extra, false)
            withTimeoutOrNull(10_000) { while (!configuration.client.isManaged(DocumentUri.of(extra))) delay(100) }
            printDiagnostics("sub/extra.py", awaitPulled(configuration, extra) { list -> list.any { "helper_b" in it.message } })
            ProjectRootManager.getInstance(ctx.project).changeContentRoots { it.add(root) }
            println("added ${root.name}; workspace/workspaceFolders answers: " + client.getWorkspaceFolders().joinToString { it.name })
            printDiagnostics("sub/extra.py", awaitPulled(configuration, extra) { list -> list.none { "helper_b" in it.message } })
            ProjectRootManager.getInstance(ctx.project).changeContentRoots { it.remove(root) }
            println("removed it; workspace/workspaceFolders answers: " + client.getWorkspaceFolders().joinToString { it.name })
            printDiagnostics("sub/extra.py", awaitPulled(configuration, extra) { list -> list.any { "helper_b" in it.message } })
        } finally {
            FileEditorManager.getInstance(ctx.project).closeFile(extra)
            folder.toFile().deleteRecursively()
        }
    },
    // Renames a module (its name as the second argument, new name third): the server's willRenameFiles edit fixes the imports.
    "rename-file" to command { ctx ->
        val module = ctx.file.parent!!.findChild(ctx.args.getOrNull(0) ?: "util.ts")!!
        val oldName = module.name
        val newName = ctx.args.getOrNull(1) ?: "helpers.ts"
        suspend fun renameAndShow(to: String) {
            val before = ctx.document.text
            runWriteAction { module.rename(null, to) }
            withTimeoutOrNull(20_000) { while (ctx.document.text == before) delay(100) }
            println("renamed to $to; import line in ${ctx.file.name}: ${ctx.document.text.lines().first { "import" in it }}")
        }
        renameAndShow(newName)
        renameAndShow(oldName)
    },
)
