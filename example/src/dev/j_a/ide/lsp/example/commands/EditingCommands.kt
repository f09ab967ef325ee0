package dev.j_a.ide.lsp.example.commands

import com.intellij.codeInsight.hint.HintManager
import com.intellij.openapi.actionSystem.SimpleDataContext
import com.intellij.openapi.application.EDT
import com.intellij.openapi.editor.actionSystem.TypedAction
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.codeStyle.CodeStyleManager
import com.intellij.refactoring.rename.RenamerFactory
import com.intellij.refactoring.rename.inplace.inplaceRenameTestName
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.client.LanguageServerPushDiagnosticsListener
import dev.j_a.ide.lsp.api.uri.DocumentUri
import dev.j_a.ide.lsp.example.Command
import dev.j_a.ide.lsp.example.ExampleContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.eclipse.lsp4j.PublishDiagnosticsParams
import java.util.concurrent.ConcurrentHashMap

private fun editing(block: Command): Command = block

private fun printFile(file: VirtualFile) = print("== ${file.name}\n" + FileDocumentManager.getInstance().getDocument(file)!!.text)

/** Runs the rename action as the IDE does: the renamer the registered factories offer, on the event thread. */
private suspend fun rename(ctx: ExampleContext) {
    val renamer = RenamerFactory.EP_NAME.extensionList.flatMap { it.createRenamers(SimpleDataContext.forEditor(ctx.editor)) }
        .firstOrNull() ?: return println("no renamer for ${ctx.file.name}")
    withContext(Dispatchers.EDT) { renamer.performRename() }
    HintManager.getInstance().errorHints.forEach { println("error hint: $it") }
}

internal val editingCommands: Map<String, Command> = mapOf(
    // Reformat File through the registered formatting service.
    "format" to editing { ctx ->
        CodeStyleManager.getInstance(ctx.project).reformat(ctx.psiFile)
        printFile(ctx.file)
    },
    // Reformats from the offset to the line:col (from 1) given after it (range formatting).
    "format-range" to editing { ctx ->
        val (line, column) = ctx.args.first().split(':').map(String::toInt)
        val end = ctx.document.getLineStartOffset(line - 1) + column - 1
        CodeStyleManager.getInstance(ctx.project).reformatText(ctx.psiFile, listOf(TextRange(ctx.offset, end)))
        printFile(ctx.file)
    },
    // Types the character given (`\n` for Enter) at the offset; prints the file after the server's on-type formatting.
    "type" to editing { ctx ->
        withContext(Dispatchers.EDT) {
            ctx.editor.caretModel.moveToOffset(ctx.offset)
            TypedAction.getInstance().actionPerformed(ctx.editor, ctx.args.first().replace("\\n", "\n").single(), SimpleDataContext.forEditor(ctx.editor))
        }
        val stamp = ctx.document.modificationStamp
        val formatted = withTimeoutOrNull(5000) { while (ctx.document.modificationStamp == stamp) delay(50) } != null
        withContext(Dispatchers.EDT) {} // the server's edits are applied in one event-thread write action
        println(if (formatted) "on-type formatting changed the file:" else "no change by the server after typing:")
        printFile(ctx.file)
    },
    // Renames the symbol at the offset to the name given (the dialog's answer); the files named after it are
    // opened too, as a user would have them, and printed afterwards.
    "rename" to editing { ctx ->
        val analysed = ConcurrentHashMap.newKeySet<DocumentUri>()
        ctx.project.messageBus.connect(ctx.project).subscribe(LanguageServerPushDiagnosticsListener.TOPIC, object : LanguageServerPushDiagnosticsListener {
            override fun receivedPushDiagnostics(configuration: LanguageServerConfiguration<*>, params: PublishDiagnosticsParams) {
                analysed += DocumentUri.of(params.uri)
            }
        })
        val others = ctx.args.drop(1).map { name ->
            ctx.file.parent!!.findChild(name)!!.also { FileEditorManager.getInstance(ctx.project).openTextEditor(OpenFileDescriptor(ctx.project, it, 0), false) }
        }
        // The server has analysed the opened files once it published their diagnostics.
        withTimeoutOrNull(20_000) { while (!analysed.containsAll(others.map(DocumentUri::of))) delay(50) }
        Messages.setTestInputDialog { ctx.args.first() }
        rename(ctx)
        (listOf(ctx.file) + others).forEach(::printFile)
    },
    // Renames in place through the linked editing ranges at the offset: the name given is what the user types.
    "rename-linked" to editing { ctx ->
        inplaceRenameTestName = ctx.args.first()
        rename(ctx)
        printFile(ctx.file)
    },
)
