package dev.j_a.ide.lsp.editing

import com.intellij.openapi.actionSystem.SimpleDataContext
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.actionSystem.TypedAction
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiManager
import com.intellij.psi.codeStyle.CodeStyleManager
import dev.j_a.ide.lsp.testFramework.LspTestProject
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class FormattingTest {
    private fun <T> withClangd(name: String, block: (LspTestProject, com.intellij.openapi.vfs.VirtualFile) -> T): T =
        LspTestProject().use { test ->
            val file = test.openInEditor(name)
            test.awaitOpened(test.awaitServer(file, "clangd"), file)
            block(test, file)
        }

    @Test
    fun `Reformat File goes through the formatting service to clangd`() = withClangd("fmt_messy.cpp") { test, file ->
        CodeStyleManager.getInstance(test.project).reformat(PsiManager.getInstance(test.project).findFile(file)!!)
        assertEquals(
            "int fmt_add(int a, int b) {\n  int sum = a + b;\n  if (sum > 10) {\n    return sum - 10;\n  }\n  return sum;\n}\n\n" +
                "int fmt_twice(int x) { return x * 2; }\n",
            test.editor(file).document.text
        )
    }

    @Test
    fun `a range is formatted with rangeFormatting and the rest stays`() = withClangd("fmt_messy.cpp") { test, file ->
        val document = test.editor(file).document
        val before = document.text
        val start = document.getLineStartOffset(7)
        CodeStyleManager.getInstance(test.project)
            .reformatText(PsiManager.getInstance(test.project).findFile(file)!!, listOf(TextRange(start, document.textLength)))
        assertEquals(before.substring(0, start) + "int fmt_twice(int x) { return x * 2; }\n", document.text)
    }

    private fun type(test: LspTestProject, file: com.intellij.openapi.vfs.VirtualFile, offset: Int, c: Char): Long {
        val editor = test.editor(file)
        ApplicationManager.getApplication().invokeAndWait {
            editor.caretModel.moveToOffset(offset)
            TypedAction.getInstance().actionPerformed(editor, c, SimpleDataContext.forEditor(editor))
        }
        return editor.document.modificationStamp
    }

    @Test
    fun `a newline is clangd's on-type trigger - the line is re-indented`() = withClangd("fmt_type.cpp") { test, file ->
        val document = test.editor(file).document
        val typed = type(test, file, document.getLineEndOffset(1), '\n')
        LspTestProject.waitFor(20_000, "on-type edits") { document.takeIf { it.modificationStamp != typed } }
        assertEquals("int fmt_typed(int x) {\n  int y = x * 2;\n  \n  return y;\n}\n", document.text)
    }

    @Test
    fun `a character that is not a trigger changes nothing`() = withClangd("fmt_type.cpp") { test, file ->
        val document = test.editor(file).document
        type(test, file, document.getLineEndOffset(1), ';')
        Thread.sleep(3000)
        assertEquals("int fmt_typed(int x) {\n  int   y=x*2;;\n  return y;\n}\n", document.text)
    }
}
