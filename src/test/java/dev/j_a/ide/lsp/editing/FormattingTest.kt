/*
 * Checks formatting by clangd through the platform's own entry points: reformatting a text range,
 * and typing a character in the editor. withClangd opens a file with clangd and hands over its
 * editor. type types one character at the end of the second line on the event thread. It returns
 * the document's modification stamp, so the caller can wait until a later stamp shows that the
 * server's edits have arrived.
 */
package dev.j_a.ide.lsp.editing

import com.intellij.openapi.actionSystem.SimpleDataContext
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.actionSystem.TypedAction
import com.intellij.openapi.util.TextRange
import com.intellij.psi.codeStyle.CodeStyleManager
import dev.j_a.ide.lsp.testFramework.LspTestProject
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class FormattingTest {
    private fun withClangd(name: String, block: (LspTestProject, Editor) -> Unit) = LspTestProject().use { test -> block(test, test.editor(test.openWith(name, "clangd"))) }

    /** Types [c] at the end of line 2; the document's stamp after it. */
    private fun type(editor: Editor, c: Char): Long {
        ApplicationManager.getApplication().invokeAndWait {
            // Line index 1 is zero-based, so this is the end of the second line.
            editor.caretModel.moveToOffset(editor.document.getLineEndOffset(1))
            TypedAction.getInstance().actionPerformed(editor, c, SimpleDataContext.forEditor(editor))
        }
        // Read after typing, so the stamp already counts the typed character.
        return editor.document.modificationStamp
    }

    @Test
    fun `a range is formatted with rangeFormatting and the rest stays, Reformat File goes through the formatting service to clangd`() = withClangd("fmt_messy.cpp") { test, editor ->
        fun reformat(start: Int) = CodeStyleManager.getInstance(test.project).reformatText(test.psiFile(editor.virtualFile), listOf(TextRange(start, editor.document.textLength)))
        val before = editor.document.text
        // Line index 7 is the eighth line. Text before it must stay as it is.
        val start = editor.document.getLineStartOffset(7)
        reformat(start)
        assertEquals(before.substring(0, start) + "int fmt_twice(int x) { return x * 2; }\n", editor.document.text)
        reformat(0)
        assertEquals("int fmt_add(int a, int b) {\n  int sum = a + b;\n  if (sum > 10) {\n    return sum - 10;\n  }\n  return sum;\n}\n\nint fmt_twice(int x) { return x * 2; }\n", editor.document.text)
    }

    @Test
    fun `a character that is not a trigger changes nothing, a newline is clangd's on-type trigger - the line is re-indented`() = withClangd("fmt_type.cpp") { _, editor ->
        type(editor, ';')
        // A fixed wait gives any on-type edit time to arrive. None is expected, since ';' is not a
        // trigger.
        Thread.sleep(3000)
        // The typed ';' lands after the existing one, and the spacing stays unformatted.
        assertEquals("int fmt_typed(int x) {\n  int   y=x*2;;\n  return y;\n}\n", editor.document.text)
        val typed = type(editor, '\n')
        // Polls until the stamp differs from the one after typing, which shows the server's edits
        // arrived.
        LspTestProject.waitFor(20_000, "on-type edits") { editor.document.takeIf { it.modificationStamp != typed } }
        ApplicationManager.getApplication().invokeAndWait {} // the edits are applied in one event-thread write action
        assertEquals("int fmt_typed(int x) {\n  int y = x * 2;\n  ;\n  \n  return y;\n}\n", editor.document.text)
    }
}
