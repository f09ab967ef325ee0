package dev.j_a.ide.lsp.editing

import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.notification.Notifications
import com.intellij.openapi.actionSystem.SimpleDataContext
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.refactoring.rename.RenamerFactory
import com.intellij.refactoring.rename.inplace.inplaceRenameTestName
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.client.LanguageServerPushDiagnosticsListener
import dev.j_a.ide.lsp.api.features.rename.TestableRenamer
import dev.j_a.ide.lsp.api.uri.DocumentUri
import dev.j_a.ide.lsp.testFramework.LspTestProject
import org.eclipse.lsp4j.PublishDiagnosticsParams
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.util.concurrent.CopyOnWriteArrayList

class RenameTest {
    private fun text(test: LspTestProject, file: VirtualFile) = test.editor(file).document.text

    /** The renamer that the registered factory offers at [offset] of [file]. */
    private fun renamer(test: LspTestProject, file: VirtualFile, offset: Int) = test.editor(file).let { editor ->
        ApplicationManager.getApplication().invokeAndWait { editor.caretModel.moveToOffset(offset) }
        RenamerFactory.EP_NAME.extensionList.flatMap { it.createRenamers(SimpleDataContext.forEditor(editor)) }.single()
    }

    private fun renameTo(test: LspTestProject, file: VirtualFile, offset: Int, newName: String) {
        ApplicationManager.getApplication().isUnitTestMode = true
        val renamer = renamer(test, file, offset) as TestableRenamer
        ApplicationManager.getApplication().invokeAndWait { renamer.performRename(newName) }
    }

    @Test
    fun `clangd renames a function in every file that uses it`() = LspTestProject().use { test ->
        val analysed = CopyOnWriteArrayList<DocumentUri>()
        test.project.messageBus.connect().subscribe(LanguageServerPushDiagnosticsListener.TOPIC, object : LanguageServerPushDiagnosticsListener {
            override fun receivedPushDiagnostics(configuration: LanguageServerConfiguration<*>, params: PublishDiagnosticsParams) {
                analysed += DocumentUri.of(params.uri)
            }
        })
        val files = listOf("ren_main.cpp", "ren_util.cpp", "ren_util.h").map { test.openInEditor(it) }
        test.awaitServer(files[0], "clangd")
        LspTestProject.waitFor(30_000, "clangd analysed the files") { analysed.takeIf { it.containsAll(files.map(DocumentUri::of)) } }

        renameTo(test, files[0], text(test, files[0]).indexOf("ren_scale"), "ren_triple")
        assertEquals("#include \"ren_util.h\"\n\nint main() {\n  int once = ren_triple(2);\n  return ren_triple(once);\n}\n", text(test, files[0]))
        assertEquals("#include \"ren_util.h\"\n\nint ren_triple(int value) { return value * 3; }\n", text(test, files[1]))
        assertEquals("#pragma once\n\nint ren_triple(int value);\n", text(test, files[2]))
    }

    @Test
    fun `an edit given as documentChanges (pyright) is applied`() = LspTestProject().use { test ->
        val file = test.openInEditor("ren_py.py")
        test.awaitOpened(test.awaitServer(file, "pyright"), file)
        renameTo(test, file, text(test, file).lastIndexOf("ren_value"), "ren_double")
        assertEquals("def ren_double(x):\n    return x * 2\n\n\nprint(ren_double(1))\n", text(test, file))
    }

    @Test
    fun `the HTML server's linked editing ranges rename a tag in place`() = LspTestProject().use { test ->
        val file = test.openInEditor("ren_tag.html")
        test.awaitOpened(test.awaitServer(file, "html"), file)
        inplaceRenameTestName = "section"
        try {
            val renamer = renamer(test, file, text(test, file).indexOf("div") + 1)
            ApplicationManager.getApplication().invokeAndWait { renamer.performRename() }
        } finally {
            inplaceRenameTestName = null
        }
        assertEquals("  <section class=\"box\"><p>linked</p></section>", text(test, file).lines()[3])
    }

    @Test
    fun `a server error is reported through the rename message group`() = LspTestProject().use { test ->
        val notifications = CopyOnWriteArrayList<Notification>()
        test.project.messageBus.connect().subscribe(Notifications.TOPIC, Notifications { notifications += it })
        val file = test.openInEditor("ren_main.cpp")
        test.awaitOpened(test.awaitServer(file, "clangd"), file)
        val before = text(test, file)
        renameTo(test, file, before.indexOf("return"), "x")
        assertEquals(before, text(test, file))
        assertEquals(listOf(NotificationType.ERROR), notifications.map { it.type })
    }
}
