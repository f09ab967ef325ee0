/*
 * Commands that play the server side of the protocol: most of them call a server-to-client method
 * on the SuspendLanguageClient and then print how the IDE reacted, through notifications, dialogs,
 * the selected editor, diagnostics, progress indicators, highlighting restarts, capability support
 * or console scrolling. Dialogs are answered by test dialogs that are installed before the call,
 * so every command runs without user input. One command instead sends didChangeConfiguration to
 * the server after changing the client settings in place. The last command exercises console
 * hyperlink navigation directly, without a server call.
 */
package dev.j_a.ide.lsp.example.commands

import com.google.gson.*
import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer
import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.notification.Notifications
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.progress.impl.CoreProgressManager
import com.intellij.openapi.ui.Messages
import dev.ide.lsp.impl.ConsoleHyperlinkInfo
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatures.TextDocument
import dev.j_a.ide.lsp.api.uri.DocumentUri
import dev.j_a.ide.lsp.example.*
import dev.j_a.ide.lsp.example.Command
import kotlinx.coroutines.*
import org.eclipse.lsp4j.*
import java.nio.file.Files

/**
 * The keys are the command names given as the first program argument. This map is picked up by the
 * getter scan in Example.kt.
 */
internal val clientCommands: Map<String, Command> = mapOf(
    // runs a clangd tweak (title as argument) through the code action intention: its edit comes back as workspace/applyEdit
    "apply-edit" to { context -> codeActions(context) { titles -> titles.indexOfFirst { context.args.isEmpty() || context.args[0] in it } } },
    "show-message" to command {
        // The listener is subscribed before the call so that a notification raised by showMessage
        // is printed.
        listen(Notifications.TOPIC, Notifications { println("notification: ${it.type} ${it.content}") })
        // A message shown as a dialog instead is printed and answered with OK.
        Messages.setTestDialog { println("dialog: $it"); Messages.OK }
        // The first argument must be spelled exactly as a MessageType constant, because valueOf
        // throws otherwise. The remaining arguments are joined into the message text.
        client.showMessage(MessageParams(MessageType.valueOf(args.getOrNull(0) ?: "Warning"), args.drop(1).joinToString(" ").ifEmpty { "a message from the server" }))
    },
    // the dialog answers the second action
    "message-request" to command {
        // The number returned is the index of the chosen button, and the printed title shows which
        // action item that index mapped to.
        Messages.setTestDialog { println("dialog: $it"); 1 }
        val params = ShowMessageRequestParams(listOf(MessageActionItem("Retry"), MessageActionItem("Ignore")))
            .apply { type = MessageType.Info; message = args.firstOrNull() ?: "Index is out of date" }
        // A null answer is printed as "null".
        println("answer to the server: ${client.showMessageRequest(params)?.title}")
    },
    "show-document" to command {
        // The first argument is required and is taken relative to the folder of the opened file.
        val target = DocumentUri.ofLocalPath(file.parent!!.path + "/" + args[0])
        // A 1-based `line:col` is turned into 0-based LSP numbers, so "3:7" becomes Position(2,
        // 6). A non-integer part throws.
        val (line, col) = (args.getOrNull(1) ?: "1:1").split(':').map { it.toInt() - 1 }
        // Equal start and end positions make an empty selection, which only places the caret.
        val result = client.showDocument(ShowDocumentParams(target.value).apply { selection = Range(Position(line, col), Position(line, col)); takeFocus = true })
        // The selected editor is read after the call to see whether the target file was brought to
        // the front.
        val editor = FileEditorManager.getInstance(project).selectedTextEditor!!
        println("shown: ${result.isSuccess}; selected editor: ${editor.virtualFile.name} at ${editor.document.lineCol(editor.caretModel.offset)}")
    },
    // a changed setting (css.lint.emptyRules = error) changes the diagnostics
    "configuration" to command {
        printPulled("diagnostics") { true }
        val settings = server.descriptor.clientConfiguration.settings // set as the user would, then didChangeConfiguration
        // The setting path is dotted, and each part except the last names a nested JSON object.
        val path = (args.getOrNull(0) ?: "css.lint.emptyRules").split('.')
        // Missing intermediate objects are created. For example, "css.lint.emptyRules" adds css,
        // then lint inside it, and then emptyRules = "error".
        path.dropLast(1).fold(settings) { obj, part -> obj.getAsJsonObject(part) ?: JsonObject().also { obj.add(part, it) } }
            .add(path.last(), JsonPrimitive(args.getOrNull(1) ?: "error"))
        // The whole settings object is sent, not just the changed key.
        server.sendRequest { it.workspaceService.didChangeConfiguration(DidChangeConfigurationParams(settings)) }
        printPulled("after the setting changed") { it.isNotEmpty() }
    },
    // clangd's background index of a folder with a compilation database
    "progress" to command {
        // Holds the last line printed, so that a line is printed only when the set of running
        // tasks changes.
        var shown = ""
        val folder = Files.createTempDirectory("lsp-example-index")
        Files.writeString(folder.resolve("indexed.c"), "int twice(int x) { return 2 * x; }\n")
        // The compilation database's directory is the temporary folder, so the C file is resolved
        // inside it.
        Files.writeString(folder.resolve("compile_commands.json"), """[{"directory": "$folder", "file": "indexed.c", "command": "cc -c indexed.c"}]""")
        openTemporary(folder, "indexed.c") {
            // After 30 seconds the polling stops without any message.
            withTimeoutOrNull(30_000) {
                while (true) {
                    // All current indicators are joined into one line, with the fraction shown as
                    // a whole percent: 0.427 becomes 42%.
                    val now = CoreProgressManager.getCurrentIndicators().joinToString { "task ${it.title}: ${it.text.orEmpty()} ${(it.fraction * 100).toInt()}%" }
                    if (now != shown) println(now.ifEmpty { "no running task" })
                    // The loop stops only after a task has been seen and has then gone. If no task
                    // ever appears, it keeps polling until the timeout.
                    if (now.isEmpty() && shown.isNotEmpty()) break
                    shown = now
                    delay(5)
                }
            }
        }
    },
    "refresh" to command {
        // The list size is taken first so that only the restarts caused by the calls below are
        // printed.
        val restarts = DaemonCodeAnalyzer.getInstance(project).restarts
        val before = restarts.size
        client.refreshSemanticTokens()
        client.refreshInlayHints()
        // An empty diagnostics list for the file is published.
        client.publishDiagnostics(PublishDiagnosticsParams(DocumentUri.of(file).value, emptyList()))
        // A null entry is printed as "(all files)".
        println("highlighting restarts: " + restarts.drop(before).joinToString { it?.name ?: "(all files)" })
    },
    "register-capability" to command {
        fun show(stage: String) = println("$stage: documentColor=${server.isSupported(file, TextDocument.documentColor, null)}" +
            " inlayHint=${server.isSupported(file, TextDocument.inlayHint, null)}")
        show("as started")
        // The same id and method are used below to unregister, and that pair is what identifies
        // the registration.
        client.registerCapabilities(RegistrationParams(listOf(Registration("example-1", "textDocument/inlayHint", null))))
        show("after registering inlayHint")
        client.unregisterCapabilities(UnregistrationParams(listOf(Unregistration("example-1", "textDocument/inlayHint"))))
        show("after unregistering it")
    },
    "console-link" to command {
        val console = ConsoleViewImpl(project, true)
        // Each line starts with an anchor of the form #n.
        console.print("#1 initialize\n#2 didOpen\n#3 publishDiagnostics\n", ConsoleViewContentType.NORMAL_OUTPUT)
        // The anchor defaults to 2, the same default used in the message below.
        ConsoleHyperlinkInfo(console, args.firstOrNull() ?: "2", false).navigate(project, null)
        // A negative scroll offset means that no anchor matched.
        if (console.scrolledTo < 0) return@command println("no anchor #${args.firstOrNull() ?: "2"}: nothing scrolled")
        val line = console.text.substring(0, console.scrolledTo).count { it == '\n' }
        println("scrolled to offset ${console.scrolledTo}, line ${line + 1}: ${console.text.lines()[line]}")
    },
)
