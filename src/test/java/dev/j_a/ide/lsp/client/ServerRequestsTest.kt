package dev.j_a.ide.lsp.client

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer
import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.notification.Notification
import com.intellij.notification.Notifications
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.ui.Messages
import dev.ide.lsp.impl.ConsoleHyperlinkInfo
import dev.ide.lsp.impl.LspClientImpl
import dev.ide.lsp.impl.ProgressChannelCoroutine
import dev.ide.lsp.impl.ProgressTokenHandler
import dev.j_a.ide.lsp.WorkDoneProgressManager
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatures
import dev.j_a.ide.lsp.api.uri.DocumentUri
import dev.j_a.ide.lsp.testFramework.LspTestProject
import dev.j_a.ide.lsp.testFramework.LspTestProject.Companion.waitFor
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.eclipse.lsp4j.*
import org.eclipse.lsp4j.jsonrpc.messages.Either
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance
import java.nio.file.Files
import java.util.concurrent.CopyOnWriteArrayList

/** What the client does with the requests and notifications that a server sends, on one clangd. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class ServerRequestsTest {
    private val p = LspTestProject()
    private val file = p.openInEditor("sync/tweak.cpp")
    private val clangd = p.awaitServer(file, "clangd").also { p.awaitOpened(it, file) }
    private val client = clangd.client as LspClientImpl

    @AfterAll
    fun close() = p.close()

    @Test
    fun `workspace applyEdit from a clangd tweak changes the document`() = runBlocking<Unit> {
        val at = Position(1, 3)
        val actions = clangd.sendRequestAsync { it.textDocumentService.codeAction(CodeActionParams(DocumentUri.of(file).asIdentifier(), Range(at, at), CodeActionContext(emptyList()))) }
        val command = actions.map { if (it.isLeft) it.left else it.right.command }.first { it.command == "clangd.applyTweak" }
        clangd.sendRequestAsync { it.workspaceService.executeCommand(ExecuteCommandParams(command.command, command.arguments)) }
        assertTrue("int value = 42;" in FileDocumentManager.getInstance().getDocument(file)!!.text)
    }

    @Test
    fun `messages are shown as notification or dialog, the chosen action goes back, a document opens at its selection`() = runBlocking<Unit> {
        val shown = CopyOnWriteArrayList<Notification>()
        p.project.messageBus.connect().subscribe(Notifications.TOPIC, Notifications { shown += it })
        val dialogs = CopyOnWriteArrayList<String>()
        Messages.setTestDialog { dialogs += it; 1 }
        client.showMessage(MessageParams(MessageType.Warning, "stale index"))
        client.showMessage(MessageParams(MessageType.Error, "crashed"))
        assertEquals(listOf("stale index"), shown.map { it.content })
        val answer = client.showMessageRequest(ShowMessageRequestParams(listOf(MessageActionItem("Retry"), MessageActionItem("Ignore"))).apply { message = "rebuild?"; type = MessageType.Info })
        assertEquals(listOf("crashed", "rebuild?"), dialogs)
        assertEquals("Ignore", answer?.title)

        val target = p.file("sync/edit.c")
        val result = client.showDocument(ShowDocumentParams(DocumentUri.of(target).value).apply { selection = Range(Position(1, 4), Position(1, 4)); takeFocus = true })
        val editor = FileEditorManager.getInstance(p.project).selectedTextEditor!!
        assertTrue(result.isSuccess)
        assertEquals(target, editor.virtualFile)
        assertEquals(1, editor.caretModel.logicalPosition.line)
        assertEquals(4, editor.caretModel.logicalPosition.column)
    }

    @Test
    fun `workspace configuration answers from the descriptor settings`() = runBlocking<Unit> {
        clangd.descriptor.clientConfiguration.settings.add("clangd", JsonObject().apply { add("fallbackFlags", JsonPrimitive("-std=c11")) })
        val answer = client.getConfigurationValues(ConfigurationParams(listOf(ConfigurationItem().apply { section = "clangd.fallbackFlags" }, ConfigurationItem().apply { section = "none" })))
        assertEquals(listOf("\"-std=c11\"", "null"), answer.map { it.toString() })
    }

    @Test
    fun `index progress begins and ends, a cancel goes to the server`() {
        val seen = CopyOnWriteArrayList<WorkDoneProgressManager.Progress>()
        p.project.messageBus.connect().subscribe(WorkDoneProgressManager.TOPIC, WorkDoneProgressManager.Listener { _, it -> seen += it })
        val folder = Files.createTempDirectory("lsp-index")
        Files.writeString(folder.resolve("indexed.c"), "int twice(int x) { return 2 * x; }\n")
        Files.writeString(folder.resolve("compile_commands.json"), """[{"directory": "$folder", "file": "indexed.c", "command": "cc -c indexed.c"}]""")
        FileEditorManager.getInstance(p.project).openFile(p.file(folder.resolve("indexed.c").toString()), false)
        waitFor(30_000, "index progress end") { seen.firstOrNull { it.state == WorkDoneProgressManager.State.Ended && it.title == "indexing" } }

        val token = Either.forLeft<String, Int>("user-task")
        client.notifyProgress(ProgressParams(token, Either.forLeft(WorkDoneProgressBegin().apply { title = "task"; cancellable = true })))
        client.cancelProgress(token)
        assertEquals(WorkDoneProgressManager.State.Cancelled, seen.last { it.token == token }.state)
        folder.toFile().deleteRecursively()
    }

    @Test
    fun `partial results reach the token's progress, which ends with its request`() = runBlocking<Unit> {
        val token = Either.forLeft<String, Int>("partial-1")
        ProgressTokenHandler(client).handleToken(token)
        val progress = waitFor(5_000, "progress of the token") { client.serverWrapper.workDoneProgresses()[token] }
        val received = CopyOnWriteArrayList<String>()
        val reader = launch { for (result in progress.channel) received += result.toString() }
        val params = ReferenceParams().apply { partialResultToken = token }
        withTimeout(10_000) {
            ProgressChannelCoroutine({
                client.notifyProgress(ProgressParams(token, Either.forRight(JsonArray().apply { add(7) })))
                while (received.isEmpty()) delay(10)
            }, params, progress.channel).run()
            reader.join() // ends only once the request's end closed the channel
        }
        assertEquals(listOf("[7]"), received)
        waitFor<Any>(5_000, "token released") { (token !in client.serverWrapper.workDoneProgresses()).takeIf { it } }
    }

    @Test
    fun `refresh requests and pushed diagnostics restart highlighting`() = runBlocking<Unit> {
        val restarts = DaemonCodeAnalyzer.getInstance(p.project).restarts
        val before = restarts.size
        client.refreshInlayHints()
        client.publishDiagnostics(PublishDiagnosticsParams(DocumentUri.of(file).value, emptyList()))
        assertEquals(listOf(null, file.name), restarts.drop(before).map { it?.name })
    }

    @Test
    fun `registrations change what the server supports`() = runBlocking<Unit> {
        assertFalse(clangd.isSupported(file, ServerFeatures.TextDocument.documentColor, null))
        client.registerCapabilities(RegistrationParams(listOf(Registration("r1", "textDocument/documentColor", null))))
        assertTrue(clangd.isSupported(file, ServerFeatures.TextDocument.documentColor, null))
        client.unregisterCapabilities(UnregistrationParams(listOf(Unregistration("r1", "textDocument/documentColor"))))
        assertFalse(clangd.isSupported(file, ServerFeatures.TextDocument.documentColor, null))
    }

    @Test
    fun `a console link scrolls to its anchor`() {
        val console = ConsoleViewImpl(p.project, true)
        console.print("#1 a\n#2 b\n#2 c\n", ConsoleViewContentType.NORMAL_OUTPUT)
        ConsoleHyperlinkInfo(console, "2", true).navigate(p.project, null)
        assertEquals(11, console.scrolledTo)
    }
}
