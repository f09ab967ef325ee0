package dev.j_a.ide.lsp.example

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.LanguageServerManager
import dev.j_a.ide.lsp.api.uri.DocumentUri
import dev.j_a.ide.lsp.impl.registry.DefaultLanguageServerSupportRegistry
import kotlinx.coroutines.runBlocking
import java.nio.file.Path
import kotlin.system.exitProcess

/** A command of the example: calls one feature the way the IDE does and prints what comes back. */
typealias Command = suspend (ExampleContext) -> Unit

/** What a command works on: the opened project, the file in its editor, the offset given and the extra arguments. */
class ExampleContext(
    val project: Project,
    val file: VirtualFile,
    val document: Document,
    val editor: Editor,
    val psiFile: PsiFile,
    val offset: Int,
    val args: List<String>,
    /** The servers for the file that answered `initialize`. */
    val servers: List<LanguageServerConfiguration<*>>,
)

/**
 * The commands of every feature: the `internal val <area>Commands` map of each `<Area>Commands.kt` in the
 * commands package that is part of the build (found on the class path, so a left-out file just has no commands).
 */
@Suppress("UNCHECKED_CAST")
internal val commands: Map<String, Command>
    get() {
        val folder = ExampleContext::class.java.classLoader.getResource("dev/j_a/ide/lsp/example/commands") ?: return emptyMap()
        val classes = java.io.File(folder.toURI()).list().orEmpty().filter { it.endsWith("CommandsKt.class") }.sorted()
        return classes.map { Class.forName("dev.j_a.ide.lsp.example.commands." + it.removeSuffix(".class")) }
            .flatMap { cls -> cls.declaredMethods.filter { it.name.startsWith("get") && it.parameterCount == 0 && it.returnType == Map::class.java } }
            .fold(emptyMap()) { all, getter -> all + (getter.apply { isAccessible = true }.invoke(null) as Map<String, Command>) }
    }

private const val USAGE = "usage: <command> <file relative to the workspace> [offset | line:col] [more arguments]"

/**
 * Does the IDE's part: opens a project on the workspace folder (`lsp.example.workspace`, default
 * `example/workspace`), loads plugin.xml, opens the file in an editor (which starts its servers), waits until
 * they answered `initialize`, runs the command, then closes the project (which shuts the servers down).
 */
fun main(args: Array<String>) {
    val command = args.getOrNull(0)?.let { commands[it] }
    if (command == null || args.size < 2) {
        println(USAGE)
        println("commands: " + commands.keys.sorted().joinToString(" "))
        exitProcess(2)
    }
    val workspace = Path.of(System.getProperty("lsp.example.workspace", "example/workspace")).toAbsolutePath().normalize()
    val file = LocalFileSystem.getInstance().findFileByNioPath(workspace.resolve(args[1]))
    if (file == null || file.isDirectory) {
        println("no such file in $workspace: ${args[1]}")
        exitProcess(2)
    }

    ApplicationManager.getApplication()
    val project = ProjectManager.getInstance().loadAndOpenProject(workspace)
    val exitCode = try {
        val document = FileDocumentManager.getInstance().getDocument(file)!!
        val offset = args.getOrNull(2)?.let { parseOffset(document, it) }
        val extra = args.drop(if (offset != null) 3 else 2)
        val editor = FileEditorManager.getInstance(project).openTextEditor(OpenFileDescriptor(project, file, offset ?: 0), true)!!
        val psiFile = PsiManager.getInstance(project).findFile(file)!!
        val servers = awaitServers(project, file)
        runBlocking { command(ExampleContext(project, file, document, editor, psiFile, offset ?: 0, extra, servers)) }
        0
    } catch (e: Throwable) {
        e.printStackTrace()
        1
    } finally {
        ProjectManager.getInstance().closeAndDispose(project)
    }
    System.out.flush()
    exitProcess(exitCode)
}

/** An offset, or `line:col` (both from 1); null if [arg] is neither. */
private fun parseOffset(document: Document, arg: String): Int? {
    arg.toIntOrNull()?.let { return it.coerceIn(0, document.textLength) }
    val (line, column) = arg.split(':').takeIf { it.size == 2 }?.map { it.toIntOrNull() ?: return null } ?: return null
    val lineIndex = (line - 1).coerceIn(0, document.lineCount - 1)
    return minOf(document.getLineStartOffset(lineIndex) + column - 1, document.getLineEndOffset(lineIndex)).coerceAtLeast(0)
}

/**
 * Waits until every server that a registered support starts for [file] (asked with a starter that only notes the
 * descriptors) answered `initialize` and has the file open, or until `lsp.example.timeout` seconds passed.
 */
private fun awaitServers(project: Project, file: VirtualFile): List<LanguageServerConfiguration<*>> {
    val wanted = mutableSetOf<String>()
    DefaultLanguageServerSupportRegistry.getInstance().registered.forEach { it.fileOpened(project, file) { d -> wanted += d.id } }
    val deadline = System.currentTimeMillis() + System.getProperty("lsp.example.timeout", "60").toLong() * 1000
    val uri = DocumentUri.of(file)
    while (true) {
        val ready = LanguageServerManager.getInstance(project).findServerConfigurations(file)
            .filter { it.descriptor.id in wanted && it.client.isManaged(uri) }
        if (ready.size == wanted.size || System.currentTimeMillis() > deadline) return ready
        Thread.sleep(50)
    }
}
