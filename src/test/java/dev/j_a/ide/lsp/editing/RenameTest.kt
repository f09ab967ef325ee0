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
    private fun LspTestProject.text(file: VirtualFile) = editor(file).document.text

    /** The renamer that the registered factory offers at [offset] of [file]. */
    private fun LspTestProject.renamer(file: VirtualFile, offset: Int) = editor(file).let { editor ->
        ApplicationManager.getApplication().invokeAndWait { editor.caretModel.moveToOffset(offset) }
        RenamerFactory.EP_NAME.extensionList.flatMap { it.createRenamers(SimpleDataContext.forEditor(editor)) }.single()
    }

    private fun LspTestProject.renameTo(file: VirtualFile, offset: Int, newName: String) {
        ApplicationManager.getApplication().isUnitTestMode = true
        val renamer = renamer(file, offset) as TestableRenamer
        ApplicationManager.getApplication().invokeAndWait { renamer.performRename(newName) }
    }

    private fun LspTestProject.open(name: String, server: String) = openInEditor(name).also { awaitOpened(awaitServer(it, server), it) }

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
        test.renameTo(files[0], test.text(files[0]).indexOf("ren_scale"), "ren_triple")
        assertEquals("#include \"ren_util.h\"\n\nint main() {\n  int once = ren_triple(2);\n  return ren_triple(once);\n}\n", test.text(files[0]))
        assertEquals("#include \"ren_util.h\"\n\nint ren_triple(int value) { return value * 3; }\n", test.text(files[1]))
        assertEquals("#pragma once\n\nint ren_triple(int value);\n", test.text(files[2]))
    }

    @Test
    fun `the HTML server's linked editing ranges rename a tag in place`() = LspTestProject().use { test ->
        val file = test.open("ren_tag.html", "html")
        inplaceRenameTestName = "section"
        try {
            val renamer = test.renamer(file, test.text(file).indexOf("div") + 1)
            ApplicationManager.getApplication().invokeAndWait { renamer.performRename() }
        } finally {
            inplaceRenameTestName = null
        }
        assertEquals("  <section class=\"box\"><p>linked</p></section>", test.text(file).lines()[3])
    }

    @Test
    fun `a server error is reported through the rename message group`() = LspTestProject().use { test ->
        val notifications = CopyOnWriteArrayList<Notification>()
        test.project.messageBus.connect().subscribe(Notifications.TOPIC, Notifications { notifications += it })
        val file = test.open("ren_main.cpp", "clangd")
        val before = test.text(file)
        test.renameTo(file, before.indexOf("return"), "x")
        assertEquals(before, test.text(file))
        assertEquals(listOf(NotificationType.ERROR), notifications.map { it.type })
    }
}
