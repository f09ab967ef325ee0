package dev.j_a.ide.lsp.start

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile
import dev.j_a.ide.lsp.api.LanguageServerManager
import dev.j_a.ide.lsp.api.LanguageServerStarter
import dev.j_a.ide.lsp.api.LanguageServerSupport
import dev.j_a.ide.lsp.api.descriptor.LanguageServerDescriptor
import dev.j_a.ide.lsp.impl.registry.DefaultLanguageServerSupportRegistry
import org.eclipse.lsp4j.services.LanguageServer
import dev.j_a.ide.lsp.api.client.LanguageServerPushDiagnosticsListener
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.uri.DocumentUri
import dev.j_a.ide.lsp.testFramework.LspTestProject
import org.eclipse.lsp4j.PublishDiagnosticsParams
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.util.concurrent.CopyOnWriteArrayList

class ServerStartTest {
    @Test
    fun `opening a C++ file starts clangd once, opens the file at it and shuts it down with the project`() {
        val test = LspTestProject()
        val pushedFor = CopyOnWriteArrayList<String>()
        test.project.messageBus.connect().subscribe(LanguageServerPushDiagnosticsListener.TOPIC, object : LanguageServerPushDiagnosticsListener {
            override fun receivedPushDiagnostics(configuration: LanguageServerConfiguration<*>, params: PublishDiagnosticsParams) {
                pushedFor += params.uri
            }
        })
        val clangd = test.use {
            val file = test.openInEditor("hello.cpp")
            val clangd = test.awaitServer(file, "clangd")
            assertTrue(clangd.serverInfo!!.name.contains("clangd"))
            assertTrue(clangd.serverCapabilities.capabilities.definitionProvider.isLeft)
            test.awaitOpened(clangd, file)
            // clangd answers a didOpen with the file's diagnostics
            val uri = DocumentUri.of(file).value
            LspTestProject.waitFor(30_000, "diagnostics of $uri") { pushedFor.firstOrNull { DocumentUri.of(it).value == uri } }

            val header = test.openInEditor("nav_shapes.h")
            test.awaitOpened(clangd, header)
            assertEquals(listOf(clangd), LanguageServerManager.getInstance(test.project).serverConfigurations())
            clangd
        }
        assertNull(clangd.server, "clangd still runs after the project closed")
    }

    @Test
    fun `a restarted server is initialized again and gets the open files`() {
        LspTestProject().use { test ->
            val file = test.openInEditor("hello.cpp")
            val first = test.awaitServer(file, "clangd")
            test.awaitOpened(first, file)
            val manager = LanguageServerManager.getInstance(test.project)
            manager.restart()
            val second = LspTestProject.waitFor(60_000, "restarted clangd") { manager.serverConfigurations().firstOrNull { it !== first } }
            assertNull(first.server, "the first clangd still runs")
            test.awaitOpened(second, file)
        }
    }

    @Test
    fun `a support registered at run time gets the files that are open`() {
        LspTestProject().use { test ->
            val file = test.openInEditor("hello.cpp")
            val support = object : LanguageServerSupport() {
                override fun fileOpened(project: Project, file: VirtualFile, serverStarter: LanguageServerStarter) {
                    if (file.extension == "cpp") serverStarter.ensureServerStarted(object : LanguageServerDescriptor<LanguageServer>("late", project, this) {
                        override val presentableName = "late clangd"
                        override fun isSupported(file: VirtualFile) = file.extension == "cpp"
                        override fun createCommandLine() = listOf("clangd-19")
                    })
                }
            }
            val registration = Disposer.newDisposable()
            try {
                DefaultLanguageServerSupportRegistry.getInstance().register(support, registration)
                test.awaitOpened(test.awaitServer(file, "late"), file)
            } finally {
                Disposer.dispose(registration)
            }
        }
    }

    @Test
    fun `a file that no support wants starts nothing`() {
        LspTestProject().use { test ->
            test.openInEditor("notes.txt")
            Thread.sleep(1000)
            assertEquals(emptyList<Any>(), LanguageServerManager.getInstance(test.project).serverConfigurations())
        }
    }
}
