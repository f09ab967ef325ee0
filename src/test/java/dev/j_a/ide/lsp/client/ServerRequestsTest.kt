/*
 * Checks what the client does with server-to-client messages, on a live clangd that serves one
 * opened file. The tests call the client's handlers directly and then check the IDE effects:
 * notifications and dialogs, editor navigation, configuration answers, progress indicators,
 * partial-result channels, highlighting restarts, dynamic registrations and console links. With
 * the per-class lifecycle, the fields set up one project, editor and server that all tests share.
 * State one test changes on clangd's descriptor or client therefore stays visible to the tests
 * after it.
 */
package dev.j_a.ide.lsp.client

import com.google.gson.*
import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer
import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.notification.*
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.progress.impl.CoreProgressManager
import com.intellij.openapi.ui.Messages
import dev.ide.lsp.impl.*
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatures
import dev.j_a.ide.lsp.api.uri.DocumentUri
import dev.j_a.ide.lsp.testFramework.LspTestProject
import dev.j_a.ide.lsp.testFramework.LspTestProject.Companion.until
import dev.j_a.ide.lsp.testFramework.LspTestProject.Companion.waitFor
import kotlinx.coroutines.*
import org.eclipse.lsp4j.*
import org.eclipse.lsp4j.jsonrpc.messages.Either
import org.junit.jupiter.api.*
import org.junit.jupiter.api.Assertions.*
import java.nio.file.Files
import java.util.concurrent.CopyOnWriteArrayList

/** What the client does with the requests and notifications that a server sends, on one clangd. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class ServerRequestsTest {
    private val p = LspTestProject()
    private val file = p.openInEditor("sync/tweak.cpp")
    /**
     * Waits until clangd serves the opened file. The tests then call its client object directly
     * instead of going through the server process.
     */
    private val clangd = p.awaitOpened(file, "clangd")
    /**
     * The cast gives the tests access to LspClientImpl members such as serverWrapper.
     */
    private val client = clangd.client as LspClientImpl

    /**
     * Runs once after all tests, since the single instance lives for the whole class.
     */
    @AfterAll fun close() = p.close()

    @Test
    fun `messages are shown as notification or dialog, the chosen action goes back, a document opens at its selection`() = runBlocking {
        val shown = CopyOnWriteArrayList<String>()
        p.project.messageBus.connect().subscribe(Notifications.TOPIC, Notifications { shown += "notification " + it.content })
        // The test dialog records its message and answers index 1, which picks the second action
        // offered.
        Messages.setTestDialog { shown += "dialog $it"; 1 }
        client.showMessage(MessageParams(MessageType.Warning, "stale index"))
        client.showMessage(MessageParams(MessageType.Error, "crashed"))
        val answer = client.showMessageRequest(ShowMessageRequestParams(listOf(MessageActionItem("Retry"), MessageActionItem("Ignore"))).apply { message = "rebuild?"; type = MessageType.Info })
        // A warning appears as a notification, while an error and a message request each open a
        // dialog.
        assertEquals(listOf("notification stale index", "dialog crashed", "dialog rebuild?"), shown)
        // Index 1 from the test dialog maps to "Ignore", which goes back to the server as the
        // chosen action.
        assertEquals("Ignore", answer?.title)
        val target = p.file("sync/edit.c")
        assertTrue(client.showDocument(ShowDocumentParams(DocumentUri.of(target).value).apply { selection = Range(Position(1, 4), Position(1, 4)); takeFocus = true }).isSuccess)
        val editor = FileEditorManager.getInstance(p.project).selectedTextEditor!!
        assertEquals("${target.name} 1:4", "${editor.virtualFile.name} ${editor.caretModel.logicalPosition.line}:${editor.caretModel.logicalPosition.column}")
    }

    @Test
    fun `workspace configuration answers from the descriptor settings`() = runBlocking {
        // Adds a "clangd" object holding fallbackFlags to the descriptor's settings. The setting
        // stays there for later tests.
        clangd.descriptor.clientConfiguration.settings.add("clangd", JsonObject().apply { add("fallbackFlags", JsonPrimitive("-std=c11")) })
        val answer = client.getConfigurationValues(ConfigurationParams(listOf(ConfigurationItem().apply { section = "clangd.fallbackFlags" }, ConfigurationItem().apply { section = "none" })))
        // One value per requested item, in order. The dotted section reaches into the nested
        // object, and the unknown section answers null.
        assertEquals("[\"-std=c11\", null]", answer.toString())
    }

    @Test
    fun `index progress runs as a task until it ends, a report shows, a cancelled task ends`() {
        // Polls for up to 30 seconds for a running progress indicator with that title.
        fun task(title: String) = waitFor(30_000, "task $title") { CoreProgressManager.getCurrentIndicators().find { it.title == title } }
        val folder = Files.createTempDirectory("lsp-index")
        Files.writeString(folder.resolve("indexed.c"), "int twice(int x) { return 2 * x; }\n")
        // A compilation database in the folder lets clangd index the file, which gives the
        // progress task the test waits for.
        Files.writeString(folder.resolve("compile_commands.json"), """[{"directory": "$folder", "file": "indexed.c", "command": "cc -c indexed.c"}]""")
        FileEditorManager.getInstance(p.project).openFile(p.file(folder.resolve("indexed.c").toString()), false)
        val index = task("indexing")
        // The indexing task must disappear once the server's end notification arrives.
        until("index task ended") { index !in CoreProgressManager.getCurrentIndicators() }
        val token = Either.forLeft<String, Int>("user-task")
        // The test begins its own progress under a string token, marked cancellable, and bypasses
        // the server.
        client.notifyProgress(ProgressParams(token, Either.forLeft(WorkDoneProgressBegin().apply { title = "task"; cancellable = true })))
        client.notifyProgress(ProgressParams(token, Either.forLeft(WorkDoneProgressReport().apply { message = "step"; percentage = 40 })))
        val user = task("task")
        // The report's message becomes the indicator text, and percentage 40 becomes fraction 0.4.
        until("report shown") { user.text == "step" && user.fraction == 0.4 }
        // Cancelling the indicator must end the task even though no end notification is ever sent.
        user.cancel()
        until("cancelled task ended") { user !in CoreProgressManager.getCurrentIndicators() }
        folder.toFile().deleteRecursively()
    }

    @Test
    fun `partial results reach the token's progress, which ends with its request`() = runBlocking<Unit> {
        val token = Either.forLeft<String, Int>("partial-1")
        // Handling the token creates its progress entry, which the next line waits for.
        ProgressTokenHandler(client).handleToken(token)
        val progress = waitFor(5_000, "progress of the token") { client.serverWrapper.workDoneProgresses()[token] }
        val received = CopyOnWriteArrayList<String>()
        // The reader collects partial results until the progress channel closes.
        val reader = launch { for (result in progress.channel) received += result.toString() }
        withTimeout(10_000) {
            // The request block sends one partial result and waits until the reader has it. Only
            // then does the request end and close the channel.
            ProgressChannelCoroutine({
                client.notifyProgress(ProgressParams(token, Either.forRight(JsonArray().apply { add(7) })))
                while (received.isEmpty()) delay(10)
            }, ReferenceParams().apply { partialResultToken = token }, progress.channel).run()
            reader.join() // ends only once the request's end closed the channel
        }
        // Exactly one partial result arrives, as its JSON text.
        assertEquals(listOf("[7]"), received)
        // Ending the request must also remove the token from the server wrapper's progress table.
        until("token released", 5_000) { token !in client.serverWrapper.workDoneProgresses() }
    }

    @Test
    fun `refresh requests and pushed diagnostics restart highlighting`() = runBlocking {
        // restarts records every highlighting restart. Only the entries added after this point are
        // compared.
        val restarts = DaemonCodeAnalyzer.getInstance(p.project).restarts
        val before = restarts.size
        client.refreshInlayHints()
        client.publishDiagnostics(PublishDiagnosticsParams(DocumentUri.of(file).value, emptyList()))
        // The inlay hint refresh restarts with no file, while the diagnostics restart for the file
        // they were published for.
        assertEquals(listOf(null, file.name), restarts.drop(before).map { it?.name })
    }

    @Test
    fun `registrations change what the server supports`() = runBlocking {
        fun supported() = clangd.isSupported(file, ServerFeatures.TextDocument.documentColor, null)
        // documentColor is not supported before the registration.
        assertFalse(supported())
        client.registerCapabilities(RegistrationParams(listOf(Registration("r1", "textDocument/documentColor", null))))
        assertTrue(supported())
        // Unregistering by the same id and method removes the capability again, so the shared
        // server ends as it began.
        client.unregisterCapabilities(UnregistrationParams(listOf(Unregistration("r1", "textDocument/documentColor"))))
        assertFalse(supported())
    }

    @Test
    fun `a console link scrolls to its anchor`() {
        val console = ConsoleViewImpl(p.project, true)
        // The anchor "2" appears on two lines. The expected offset 11 lies in the last line, "#2
        // c", which starts at offset 10.
        console.print("#1 a\n#2 b\n#2 c\n", ConsoleViewContentType.NORMAL_OUTPUT)
        ConsoleHyperlinkInfo(console, "2", true).navigate(p.project, null)
        assertEquals(11, console.scrolledTo)
    }
}
