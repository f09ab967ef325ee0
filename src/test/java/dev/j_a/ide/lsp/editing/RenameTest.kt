/*
 * Renames through the platform's renamer extensions against running language servers and checks
 * the resulting text of every affected editor. renamer puts the caret on a word and expects
 * exactly one renamer for that spot. renameTo turns on unit test mode only for a TestableRenamer's
 * rename and passes the new name directly. The first test also listens for notifications to see
 * how a server's refusal is reported.
 */
package dev.j_a.ide.lsp.editing

import com.intellij.notification.*
import com.intellij.openapi.actionSystem.SimpleDataContext
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.refactoring.rename.RenamerFactory
import com.intellij.refactoring.rename.inplace.inplaceRenameTestName
import dev.j_a.ide.lsp.api.features.rename.TestableRenamer
import dev.j_a.ide.lsp.api.uri.DocumentUri
import dev.j_a.ide.lsp.testFramework.LspTestProject
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.util.concurrent.CopyOnWriteArrayList

class RenameTest {
    private fun LspTestProject.text(file: VirtualFile) = editor(file).document.text

    private fun LspTestProject.renamer(file: VirtualFile, word: String, shift: Int = 0) = editor(file).let { editor ->
        ApplicationManager.getApplication().invokeAndWait { editor.caretModel.moveToOffset(text(file).indexOf(word) + shift) }
        RenamerFactory.EP_NAME.extensionList.flatMap { it.createRenamers(SimpleDataContext.forEditor(editor)) }.single()
    }

    private fun LspTestProject.renameTo(file: VirtualFile, word: String, newName: String) {
        val application = ApplicationManager.getApplication()
        // Reset in finally, so unit test mode stays on only while this rename runs.
        application.isUnitTestMode = true
        val renamer = renamer(file, word) as TestableRenamer
        try { application.invokeAndWait { renamer.performRename(newName) } } finally { application.isUnitTestMode = false }
    }

    @Test
    fun `clangd renames a function in every file that uses it, a server error is reported through the rename message group`() = LspTestProject().use { test ->
        val pushed = test.pushedDiagnostics()
        val files = listOf("ren_main.cpp", "ren_util.cpp", "ren_util.h").map { test.openInEditor(it) }
        test.awaitServer(files[0], "clangd")
        // Compared as DocumentUri values on both sides, so the two URI forms match.
        LspTestProject.until("clangd analysed the files") { pushed.map { DocumentUri.of(it.uri) }.containsAll(files.map(DocumentUri::of)) }
        test.renameTo(files[0], "ren_scale", "ren_triple")
        assertEquals("#include \"ren_util.h\"\n\nint main() {\n  int once = ren_triple(2);\n  return ren_triple(once);\n}\n", test.text(files[0]))
        assertEquals("#include \"ren_util.h\"\n\nint ren_triple(int value) { return value * 3; }\n", test.text(files[1]))
        assertEquals("#pragma once\n\nint ren_triple(int value);\n", test.text(files[2]))
        // A thread-safe list, since notifications may be posted from threads other than the
        // test's.
        val notifications = CopyOnWriteArrayList<Notification>()
        test.project.messageBus.connect().subscribe(Notifications.TOPIC, Notifications { notifications += it })
        val before = test.text(files[0])
        // "return" is a keyword, so the server refuses. The text must stay unchanged and exactly
        // one ERROR notification must be posted.
        test.renameTo(files[0], "return", "x")
        assertEquals(before, test.text(files[0]))
        assertEquals(listOf(NotificationType.ERROR), notifications.map { it.type })
    }

    @Test
    fun `pyright's rename edit given as documentChanges is applied`() = LspTestProject().use { test ->
        val file = test.openWith("ren_py.py", "pyright")
        test.renameTo(file, "ren_value", "ren_double")
        assertEquals("def ren_double(x):\n    return x * 2\n\n\nprint(ren_double(1))\n", test.text(file))
    }

    @Test
    fun `the HTML server's linked editing ranges rename a tag in place`() = LspTestProject().use { test ->
        val file = test.openWith("ren_tag.html", "html")
        // Supplies the new name to the in-place rename. It is cleared in finally, so later renames
        // do not reuse it.
        inplaceRenameTestName = "section"
        try {
            val renamer = test.renamer(file, "div", 1)
            ApplicationManager.getApplication().invokeAndWait { renamer.performRename() }
        } finally {
            inplaceRenameTestName = null
        }
        // The fourth line shows both the opening and closing tags renamed, while the text between
        // them stays.
        assertEquals("  <section class=\"box\"><p>linked</p></section>", test.text(file).lines()[3])
    }
}
