package dev.j_a.ide.lsp.editing

import com.intellij.openapi.actionSystem.SimpleDataContext
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.actionSystem.TypedAction
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiManager
import com.intellij.psi.codeStyle.CodeStyleManager
import dev.j_a.ide.lsp.testFramework.LspTestProject
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class FormattingTest {
    private fun withClangd(name: String, block: (LspTestProject, Editor) -> Unit) = LspTestProject().use { test ->
        val file = test.openInEditor(name)
        test.awaitOpened(test.awaitServer(file, "clangd"), file)
        block(test, test.editor(file))
    }

    private fun reformat(test: LspTestProject, editor: Editor, start: Int) = CodeStyleManager.getInstance(test.project)
        .reformatText(PsiManager.getInstance(test.project).findFile(editor.virtualFile)!!, listOf(TextRange(start, editor.document.textLength)))

    /** Types [c] at the end of line 2; the document's stamp after it. */
    private fun type(editor: Editor, c: Char): Long {
        ApplicationManager.getApplication().invokeAndWait {
            editor.caretModel.moveToOffset(editor.document.getLineEndOffset(1))
            TypedAction.getInstance().actionPerformed(editor, c, SimpleDataContext.forEditor(editor))
        }
        return editor.document.modificationStamp
    }

    @Test
    fun `Reformat File goes through the formatting service to clangd`() = withClangd("fmt_messy.cpp") { test, editor ->
        reformat(test, editor, 0)
        assertEquals(
            "int fmt_add(int a, int b) {\n  int sum = a + b;\n  if (sum > 10) {\n    return sum - 10;\n  }\n  return sum;\n}\n\n" +
                "int fmt_twice(int x) { return x * 2; }\n",
            editor.document.text
        )
    }

    @Test
    fun `a range is formatted with rangeFormatting and the rest stays`() = withClangd("fmt_messy.cpp") { test, editor ->
        val before = editor.document.text
        val start = editor.document.getLineStartOffset(7)
        reformat(test, editor, start)
        assertEquals(before.substring(0, start) + "int fmt_twice(int x) { return x * 2; }\n", editor.document.text)
    }

    @Test
    fun `a newline is clangd's on-type trigger - the line is re-indented`() = withClangd("fmt_type.cpp") { _, editor ->
        val typed = type(editor, '\n')
        LspTestProject.waitFor(20_000, "on-type edits") { editor.document.takeIf { it.modificationStamp != typed } }
        ApplicationManager.getApplication().invokeAndWait {} // the edits are applied in one event-thread write action
        assertEquals("int fmt_typed(int x) {\n  int y = x * 2;\n  \n  return y;\n}\n", editor.document.text)
    }

    @Test
    fun `a character that is not a trigger changes nothing`() = withClangd("fmt_type.cpp") { _, editor ->
        type(editor, ';')
        Thread.sleep(3000)
        assertEquals("int fmt_typed(int x) {\n  int   y=x*2;;\n  return y;\n}\n", editor.document.text)
    }
}
