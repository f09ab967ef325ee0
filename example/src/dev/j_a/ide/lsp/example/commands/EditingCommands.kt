/*
 * Editing commands that drive formatting, typed characters and rename through platform services,
 * then print the file text that results. Input the user would normally give is set up in advance:
 * rename's new name comes through a test input dialog, and the in-place name through
 * inplaceRenameTestName. Both rename commands share the private rename helper, which takes the
 * first renamer created for the editor, runs it on the event thread and prints any error hints.
 */
package dev.j_a.ide.lsp.example.commands

import com.intellij.codeInsight.hint.HintManager
import com.intellij.openapi.actionSystem.SimpleDataContext
import com.intellij.openapi.application.EDT
import com.intellij.openapi.editor.actionSystem.TypedAction
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.TextRange
import com.intellij.psi.codeStyle.CodeStyleManager
import com.intellij.refactoring.rename.RenamerFactory
import com.intellij.refactoring.rename.inplace.inplaceRenameTestName
import dev.j_a.ide.lsp.api.uri.DocumentUri
import dev.j_a.ide.lsp.example.*
import kotlinx.coroutines.*
import java.util.concurrent.ConcurrentHashMap

private suspend fun ExampleContext.rename() {
    // Renamers from all factories are considered, and only the first one is used.
    val renamer = RenamerFactory.EP_NAME.extensionList.flatMap { it.createRenamers(SimpleDataContext.forEditor(editor)) }.firstOrNull() ?: return println("no renamer for ${file.name}")
    withContext(Dispatchers.EDT) { renamer.performRename() }
    // Prints any error hints the hint manager holds after the rename.
    HintManager.getInstance().errorHints.forEach { println("error hint: $it") }
}

internal val editingCommands: Map<String, Command> = mapOf(
    "format" to command {
        CodeStyleManager.getInstance(project).reformat(psiFile)
        printFile(file)
    },
    // from the offset to the line:col given
    "format-range" to command {
        val (line, column) = args.first().split(':').map(String::toInt)
        CodeStyleManager.getInstance(project).reformatText(psiFile, listOf(TextRange(offset, document.getLineStartOffset(line - 1) + column - 1)))
        printFile(file)
    },
    // types the character given (`\n` for Enter) at the offset
    "type" to command {
        withContext(Dispatchers.EDT) {
            editor.caretModel.moveToOffset(offset)
            // An escaped `\n` becomes a real newline. single() throws unless exactly one character
            // remains.
            TypedAction.getInstance().actionPerformed(editor, args.first().replace("\\n", "\n").single(), SimpleDataContext.forEditor(editor))
        }
        // The stamp is taken after typing, so only later changes, such as the server's edits,
        // count as formatting.
        val stamp = document.modificationStamp
        // withTimeoutOrNull returns Unit when the loop ends and null after 5 seconds, and that
        // difference gives the boolean.
        val formatted = withTimeoutOrNull(5000) { while (document.modificationStamp == stamp) delay(50) } != null
        withContext(Dispatchers.EDT) {} // the server's edits are applied in one event-thread write action
        println(if (formatted) "on-type formatting changed the file:" else "no change by the server after typing:")
        printFile(file)
    },
    // to the name given; the files named after it are opened and printed too
    "rename" to command {
        // A concurrent set is used because pushed diagnostics arrive outside the command's
        // coroutine.
        val analysed = ConcurrentHashMap.newKeySet<DocumentUri>()
        // A diagnostics push for a URI is taken as the sign that the server has analysed that
        // file.
        onPushed { analysed += DocumentUri.of(it.uri) }
        val others = open(args.drop(1))
        // Only the extra files are awaited. After 20 seconds the rename goes ahead anyway.
        withTimeoutOrNull(20_000) { while (!analysed.containsAll(others.map(DocumentUri::of))) delay(50) }
        // The first argument is the new name, and the remaining arguments are the files to open.
        Messages.setTestInputDialog { args.first() }
        rename()
        (listOf(file) + others).forEach(::printFile)
    },
    // in place through the linked editing ranges: the name given is typed
    "rename-linked" to command {
        // The first argument is the name typed into the in-place rename.
        inplaceRenameTestName = args.first()
        rename()
        printFile(file)
    },
)
