package dev.j_a.ide.lsp.example.commands

import com.google.gson.JsonPrimitive
import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer
import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.notification.Notifications
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.vfs.LocalFileSystem
import java.nio.file.Files
import com.intellij.openapi.ui.Messages
import dev.ide.lsp.impl.ConsoleHyperlinkInfo
import dev.j_a.ide.lsp.WorkDoneProgressManager
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatures
import dev.j_a.ide.lsp.api.uri.DocumentUri
import dev.j_a.ide.lsp.example.Command
import dev.j_a.ide.lsp.example.ExampleContext
import dev.j_a.ide.lsp.kotlin.services.adapters.SuspendLanguageClient
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withTimeoutOrNull
import org.eclipse.lsp4j.CodeActionContext
import org.eclipse.lsp4j.CodeActionParams
import org.eclipse.lsp4j.ExecuteCommandParams
import org.eclipse.lsp4j.MessageActionItem
import org.eclipse.lsp4j.MessageParams
import org.eclipse.lsp4j.MessageType
import org.eclipse.lsp4j.Position
import org.eclipse.lsp4j.PublishDiagnosticsParams
import org.eclipse.lsp4j.Range
import org.eclipse.lsp4j.Registration
import org.eclipse.lsp4j.RegistrationParams
import org.eclipse.lsp4j.ShowDocumentParams
import org.eclipse.lsp4j.ShowMessageRequestParams
import org.eclipse.lsp4j.Unregistration
import org.eclipse.lsp4j.UnregistrationParams

/** The client side of the first server: the code that answers what the server sends. */
private val ExampleContext.client get() = servers.first().client as SuspendLanguageClient

/** A command: a suspending lambda (the `to` of mapOf would infer a plain one). */
private fun command(block: Command): Command = block

internal val clientCommands: Map<String, Command> = mapOf(
    // Runs a clangd tweak (its title as argument) at the offset: clangd sends the edit back with workspace/applyEdit.
    "apply-edit" to command { ctx ->
        val configuration = ctx.servers.first()
        val pos = ctx.editor.caretModel.logicalPosition.let { Position(it.line, it.column) }
        val actions = configuration.sendRequestAsync {
            it.textDocumentService.codeAction(CodeActionParams(DocumentUri.of(ctx.file).asIdentifier(), Range(pos, pos), CodeActionContext(emptyList())))
        }
        val commands = actions.mapNotNull { if (it.isLeft) it.left else it.right.command }
        println("tweaks: " + commands.joinToString { it.title })
        val command = commands.firstOrNull { ctx.args.isEmpty() || ctx.args[0] in it.title } ?: return@command println("no such tweak")
        val before = ctx.document.text.lines()
        configuration.sendRequestAsync { it.workspaceService.executeCommand(ExecuteCommandParams(command.command, command.arguments)) }
        println("applied '${command.title}':")
        ctx.document.text.lines().filter { it !in before }.forEach { println("  $it") }
    },
    // window/showMessage (type and text as arguments), as the server would send it.
    "show-message" to command { ctx ->
        ctx.project.messageBus.connect(ctx.project).subscribe(Notifications.TOPIC, Notifications { println("notification: ${it.type} ${it.content}") })
        Messages.setTestDialog { println("dialog: $it"); Messages.OK }
        val type = MessageType.valueOf(ctx.args.getOrNull(0) ?: "Warning")
        ctx.client.showMessage(MessageParams(type, ctx.args.drop(1).joinToString(" ").ifEmpty { "a message from the server" }))
    },
    // window/showMessageRequest with two actions; the dialog answers the second one.
    "message-request" to command { ctx ->
        Messages.setTestDialog { println("dialog: $it"); 1 }
        val params = ShowMessageRequestParams(listOf(MessageActionItem("Retry"), MessageActionItem("Ignore")))
        params.type = MessageType.Info
        params.message = ctx.args.firstOrNull() ?: "Index is out of date"
        println("answer to the server: ${ctx.client.showMessageRequest(params)?.title}")
    },
    // window/showDocument: opens the file given as argument at line:col.
    "show-document" to command { ctx ->
        val target = LocalFileSystem.getInstance().findFileByNioPath(ctx.file.parent!!.toNioPath().resolve(ctx.args[0]))!!
        val (line, col) = (ctx.args.getOrNull(1) ?: "1:1").split(':').map { it.toInt() - 1 }
        val params = ShowDocumentParams(DocumentUri.of(target).value)
        params.selection = Range(Position(line, col), Position(line, col))
        params.takeFocus = true
        val result = ctx.client.showDocument(params)
        val editor = FileEditorManager.getInstance(ctx.project).selectedTextEditor!!
        println("shown: ${result.isSuccess}; selected editor: ${editor.virtualFile.name} at ${editor.caretModel.logicalPosition.line + 1}:${editor.caretModel.logicalPosition.column + 1}")
    },
    // workspace/configuration: a changed setting (css.lint.emptyRules = error) changes the server's diagnostics.
    "configuration" to command { ctx ->
        val configuration = ctx.servers.first()
        printDiagnostics("diagnostics", awaitPulled(configuration, ctx.file) { true })
        changeSetting(configuration, ctx.args.getOrNull(0) ?: "css.lint.emptyRules", JsonPrimitive(ctx.args.getOrNull(1) ?: "error"))
        printDiagnostics("after the setting changed", awaitPulled(configuration, ctx.file) { it.isNotEmpty() })
    },
    // Work done progress: clangd indexes a folder with a compilation database in the background, with progress.
    "progress" to command { ctx ->
        val ended = CompletableDeferred<Unit>()
        ctx.project.messageBus.connect(ctx.project).subscribe(WorkDoneProgressManager.TOPIC, WorkDoneProgressManager.Listener { _, p ->
            println("progress ${p.token.get()} ${p.state}: ${p.title.orEmpty()} ${p.message.orEmpty()} ${p.percentage?.let { "$it%" }.orEmpty()}".trimEnd())
            if (p.state == WorkDoneProgressManager.State.Ended) ended.complete(Unit)
        })
        val folder = Files.createTempDirectory("lsp-example-index")
        Files.writeString(folder.resolve("indexed.c"), "int twice(int x) { return 2 * x; }\n")
        Files.writeString(folder.resolve("compile_commands.json"), """[{"directory": "$folder", "file": "indexed.c", "command": "cc -c indexed.c"}]""")
        val file = LocalFileSystem.getInstance().findFileByNioPath(folder.resolve("indexed.c"))!!
        try {
            FileEditorManager.getInstance(ctx.project).openFile(file, false)
            withTimeoutOrNull(30_000) { ended.await() }
        } finally {
            FileEditorManager.getInstance(ctx.project).closeFile(file)
            folder.toFile().deleteRecursively()
        }
    },
    // Refresh requests and pushed diagnostics restart the highlighting (of all files or of the one file).
    "refresh" to command { ctx ->
        val daemon = DaemonCodeAnalyzer.getInstance(ctx.project)
        val before = daemon.restarts.size
        ctx.client.refreshSemanticTokens()
        ctx.client.refreshInlayHints()
        ctx.client.publishDiagnostics(PublishDiagnosticsParams(DocumentUri.of(ctx.file).value, emptyList()))
        println("highlighting restarts: " + daemon.restarts.drop(before).joinToString { it?.name ?: "(all files)" })
    },
    // client/registerCapability and unregisterCapability; the CSS server registers its color provider itself.
    "register-capability" to command { ctx ->
        val configuration = ctx.servers.first()
        fun show(when_: String) = println("$when_: documentColor=${configuration.isSupported(ctx.file, ServerFeatures.TextDocument.documentColor, null)}" +
            " inlayHint=${configuration.isSupported(ctx.file, ServerFeatures.TextDocument.inlayHint, null)}")
        show("as started")
        ctx.client.registerCapabilities(RegistrationParams(listOf(Registration("example-1", "textDocument/inlayHint", null))))
        show("after registering inlayHint")
        ctx.client.unregisterCapabilities(UnregistrationParams(listOf(Unregistration("example-1", "textDocument/inlayHint"))))
        show("after unregistering it")
    },
    // A console hyperlink to an anchor (`#name `) scrolls the console there.
    "console-link" to command { ctx ->
        val console = ConsoleViewImpl(ctx.project, true)
        console.print("#1 initialize\n#2 didOpen\n#3 publishDiagnostics\n", ConsoleViewContentType.NORMAL_OUTPUT)
        ConsoleHyperlinkInfo(console, ctx.args.firstOrNull() ?: "2", false).navigate(ctx.project, null)
        val line = console.text.substring(0, console.scrolledTo).count { it == '\n' }
        println("scrolled to offset ${console.scrolledTo}, line ${line + 1}: ${console.text.lines()[line]}")
    },
)
