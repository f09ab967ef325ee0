/*
 * Loads a workspace folder as a project, opens one file of it in an editor, waits for the language
 * servers that serve that file, and then runs one named command against an ExampleContext built
 * from all of these. The commands are collected on first use by scanning the compiled commands
 * package for classes whose names end in CommandsKt, calling each parameterless getter that
 * returns a Map, and merging the results. main parses the arguments, parseOffset turns the
 * optional position into an offset, and awaitServers polls the server manager. The extension
 * helpers below give each command shorthand access to the first server, its client, the message
 * bus and files that sit beside the opened one. main exits with 2 on bad arguments, with 1 when
 * the command throws, and with 0 otherwise; once the project has been opened, it is closed before
 * the exit.
 */
package dev.j_a.ide.lsp.example

import com.intellij.openapi.application.readAction
import com.intellij.openapi.editor.*
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileEditor.*
import com.intellij.openapi.project.*
import com.intellij.openapi.vfs.*
import com.intellij.psi.*
import com.intellij.util.messages.Topic
import dev.j_a.ide.lsp.api.*
import dev.j_a.ide.lsp.api.client.LanguageServerPushDiagnosticsListener
import dev.j_a.ide.lsp.api.uri.DocumentUri
import dev.j_a.ide.lsp.impl.registry.DefaultLanguageServerSupportRegistry
import dev.j_a.ide.lsp.kotlin.services.adapters.SuspendLanguageClient
import kotlinx.coroutines.runBlocking
import org.eclipse.lsp4j.PublishDiagnosticsParams
import java.io.File
import java.nio.file.Path
import kotlin.system.exitProcess

/** A command of the example: calls one feature the way the IDE does and prints what comes back. */
typealias Command = suspend (ExampleContext) -> Unit

/** What a command works on; [servers]: the servers for the file that answered `initialize`. */
class ExampleContext(
    val project: Project, val file: VirtualFile, val document: Document, val editor: Editor, val psiFile: PsiFile,
    val offset: Int, val args: List<String>, val servers: List<LanguageServerConfiguration<*>>,
)

/** The `<area>Commands` maps of the built `<Area>Commands.kt` files. */
@Suppress("UNCHECKED_CAST")
internal val commands: Map<String, Command> by lazy {
    /**
     * A missing resource folder gives an empty map, so the usage line then lists no commands.
     */
    val folder = ExampleContext::class.java.classLoader.getResource("dev/j_a/ide/lsp/example/commands") ?: return@lazy emptyMap()
    /**
     * Top-level code in `XCommands.kt` compiles into a class named `XCommandsKt`. Sorting fixes
     * the merge order, and with `+` a later map's entry replaces an earlier one that has the same
     * key.
     */
    File(folder.toURI()).list().orEmpty().filter { it.endsWith("CommandsKt.class") }.sorted()
        .map { Class.forName("dev.j_a.ide.lsp.example.commands." + it.removeSuffix(".class")) }
        .flatMap { cls -> cls.declaredMethods.filter { it.name.startsWith("get") && it.parameterCount == 0 && it.returnType == Map::class.java } }
        .fold(emptyMap()) { all, getter -> all + (getter.apply { isAccessible = true }.invoke(null) as Map<String, Command>) }
}

/** Opens the workspace (`lsp.example.workspace`) and the file in an editor, waits for its servers, runs the command. */
fun main(args: Array<String>) {
    // This is null when there is no first argument or when it names no known command.
    val command = args.getOrNull(0)?.let { commands[it] }
    // Both a known command and a file are required, and the check runs before any project is
    // loaded.
    if (command == null || args.size < 2) {
        println("usage: <command> <file relative to the workspace> [offset | line:col] [more arguments]\ncommands: " + commands.keys.sorted().joinToString(" "))
        exitProcess(2)
    }
    // A relative property value, and the default, are resolved against the working directory.
    val workspace = Path.of(System.getProperty("lsp.example.workspace", "example/workspace")).toAbsolutePath().normalize()
    // The second argument is relative to the workspace. A directory is rejected here so that the
    // document lookup below receives a file.
    val file = LocalFileSystem.getInstance().findFileByNioPath(workspace.resolve(args[1]))?.takeUnless { it.isDirectory }
        ?: run { println("no such file in $workspace: ${args[1]}"); exitProcess(2) }
    val project = ProjectManager.getInstance().loadAndOpenProject(workspace)
    val exitCode = try {
        val document = FileDocumentManager.getInstance().getDocument(file)!!
        // When the third argument parses, it is consumed as the position and the command's
        // arguments start at index 3. For example, `hover a.c 3:5 x` gives the offset of 3:5 and
        // args [x], while `hover a.c foo` puts the caret at 0 and gives args [foo].
        val offset = args.getOrNull(2)?.let { parseOffset(document, it) }
        val editor = FileEditorManager.getInstance(project).openTextEditor(OpenFileDescriptor(project, file, offset ?: 0), true)!!
        // awaitServers runs while the context is being built, so the command starts only after the
        // servers are ready or the timeout has passed.
        runBlocking { command(ExampleContext(project, file, document, editor, PsiManager.getInstance(project).findFile(file)!!,
            offset ?: 0, args.drop(if (offset != null) 3 else 2), awaitServers(project, file))) }
        0
    } catch (e: NoServer) { println(e.message); 1 } catch (e: Throwable) { e.printStackTrace(); 1 } finally { ProjectManager.getInstance().closeAndDispose(project) }
    // The output is flushed explicitly because exitProcess ends the JVM straight away.
    System.out.flush()
    exitProcess(exitCode)
}

/** An offset, or `line:col` (both from 1); null if [arg] is neither. */
private fun parseOffset(document: Document, arg: String): Int? {
    // A plain integer is clamped to [0, textLength]; for example, 9999 in a 120-character document
    // becomes 120, and -5 becomes 0.
    arg.toIntOrNull()?.let { return it.coerceIn(0, document.textLength) }
    // Exactly two parts are required, and both must be integers. `return null` inside the inline
    // map lambda returns from parseOffset itself.
    val (line, column) = arg.split(':').takeIf { it.size == 2 }?.map { it.toIntOrNull() ?: return null } ?: return null
    val lineIndex = (line - 1).coerceIn(0, document.lineCount - 1)
    return minOf(document.getLineStartOffset(lineIndex) + column - 1, document.getLineEndOffset(lineIndex)).coerceAtLeast(0)
}

/** Waits until every server started for [file] has it open, or `lsp.example.timeout` seconds passed. */
private fun awaitServers(project: Project, file: VirtualFile): List<LanguageServerConfiguration<*>> {
    // This set holds the descriptor ids of the servers that were started for the file.
    val wanted = mutableSetOf<String>()
    // Every registered support is told that the file was opened, and the callback records each
    // descriptor it starts a server for.
    DefaultLanguageServerSupportRegistry.getInstance().registered.forEach { it.fileOpened(project, file) { d -> wanted += d.id } }
    // The timeout property is in seconds and defaults to 60.
    val deadline = System.currentTimeMillis() + System.getProperty("lsp.example.timeout", "60").toLong() * 1000
    val uri = DocumentUri.of(file)
    while (true) {
        // A configuration counts as ready only if its descriptor is wanted and its client already
        // manages the file's URI.
        val ready = LanguageServerManager.getInstance(project).findServerConfigurations(file).filter { it.descriptor.id in wanted && it.client.isManaged(uri) }
        // When nothing was started, both sizes are 0 and the function returns an empty list at
        // once. After the deadline the list may be partial or empty, and `server` then throws
        // NoServer.
        if (ready.size == wanted.size || System.currentTimeMillis() > deadline) return ready
        Thread.sleep(50)
    }
}

/**
 * This lets a command body use the context as its receiver, so that it can write `file` instead of
 * `it.file`.
 */
fun command(block: suspend ExampleContext.() -> Unit): Command = { it.block() }

/**
 * The name is prefixed with `com.intellij.`, and the result is the list of extensions currently
 * registered for that point.
 */
fun <T : Any> ep(name: String) = ExtensionPointName.create<T>("com.intellij.$name").extensionList

/** `line:col` (from 1) of [offset]. */
fun Document.lineCol(offset: Int) = getLineNumber(offset).let { "${it + 1}:${offset - getLineStartOffset(it) + 1}" }

/**
 * main prints this message and exits with 1.
 */
class NoServer(file: VirtualFile) : Exception("no server serves ${file.name}")

/**
 * Only the first server is used, and an empty list turns into NoServer.
 */
val ExampleContext.server get() = servers.firstOrNull() ?: throw NoServer(file)

val ExampleContext.client get() = server.client as SuspendLanguageClient

/**
 * This subscribes on a new connection, and nothing here disconnects it, so the listener keeps
 * receiving for the rest of the run.
 */
fun <L : Any> ExampleContext.listen(topic: Topic<L>, listener: L) = project.messageBus.connect().subscribe(topic, listener)

/**
 * Only the params are passed on; the configuration that pushed them is dropped.
 */
fun ExampleContext.onPushed(block: (PublishDiagnosticsParams) -> Unit) = listen(LanguageServerPushDiagnosticsListener.TOPIC, object : LanguageServerPushDiagnosticsListener {
    override fun receivedPushDiagnostics(configuration: LanguageServerConfiguration<*>, params: PublishDiagnosticsParams) = block(params)
})

/** Opens the files [names] beside the file in editors. */
fun ExampleContext.open(names: List<String>) =
    names.mapNotNull { file.parent?.findChild(it) }.onEach { FileEditorManager.getInstance(project).openTextEditor(OpenFileDescriptor(project, it, 0), false) }

/**
 * PSI must be read under a read action. The result is null when there is no leaf element at the
 * offset.
 */
suspend fun ExampleContext.elementAt() = readAction { psiFile.findElementAt(offset) }

/**
 * Prints a header line and then the whole document text; no newline is added after the text.
 */
fun printFile(file: VirtualFile) = print("== ${file.name}\n" + FileDocumentManager.getInstance().getDocument(file)!!.text)
