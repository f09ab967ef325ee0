/*
 * Tests the server lifecycle through LanguageServerManager. It covers no server for an unsupported
 * file, one clangd shared by two C++ files, a restart after the process is killed, shutdown when
 * the project closes, and a support registered while files are already open.
 */
package dev.j_a.ide.lsp.start

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile
import dev.j_a.ide.lsp.api.*
import dev.j_a.ide.lsp.api.descriptor.LanguageServerDescriptor
import dev.j_a.ide.lsp.impl.registry.DefaultLanguageServerSupportRegistry
import dev.j_a.ide.lsp.testFramework.LspTestProject
import org.eclipse.lsp4j.services.LanguageServer
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class ServerStartTest {
    private val LspTestProject.servers get() = LanguageServerManager.getInstance(project).serverConfigurations()

    @Test
    fun `a file that no support wants starts nothing, a C++ file starts clangd once and opens the file at it, a restart after its process was killed initializes it again, the project's close shuts it down`() {
        val clangd = LspTestProject().use { test ->
            test.openInEditor("notes.txt")
            // Nothing signals that no server started, so a fixed second passes before the check.
            Thread.sleep(1000)
            assertEquals(emptyList<Any>(), test.servers)
            val file = test.openInEditor("hello.cpp")
            val first = test.awaitOpened(file, "clangd")
            assertTrue(first.serverInfo!!.name.contains("clangd"))
            test.awaitOpened(first, test.openInEditor("nav_shapes.h"))
            assertEquals(listOf(first), test.servers)
            // Forcibly destroys every direct child process of the test JVM, clangd among them, so
            // the server dies without a shutdown.
            ProcessHandle.current().children().forEach { it.destroyForcibly() }
            LspTestProject.until("clangd killed") { test.servers.isEmpty() }
            LanguageServerManager.getInstance(test.project).restart()
            // Identity comparison is used because the restarted server must be a new configuration
            // object, not the first one.
            val second = LspTestProject.waitFor(60_000, "restarted clangd") { test.servers.firstOrNull { it !== first } }
            assertNull(first.server, "the first clangd still runs")
            test.awaitOpened(second, file)
            // The second configuration is returned from use so its state can be checked after the
            // project closes.
            second
        }
        assertNull(clangd.server, "clangd still runs after the project closed")
    }

    @Test
    fun `a support registered at run time gets the files that are open`(): Unit = LspTestProject().use { test ->
        val file = test.openInEditor("hello.cpp")
        // Asks for a server on every opened file; the descriptor itself accepts only .cpp files
        // and runs clangd-19.
        val support = object : LanguageServerSupport() {
            override fun fileOpened(project: Project, file: VirtualFile, serverStarter: LanguageServerStarter) =
                serverStarter.ensureServerStarted(object : LanguageServerDescriptor<LanguageServer>("late", project, this) {
                    override val presentableName = "late clangd"
                    override fun isSupported(file: VirtualFile) = file.extension == "cpp"
                    override fun createCommandLine() = listOf("clangd-19")
                })
        }
        // The disposable owns the registration, and disposing it in finally unregisters the
        // support so later tests do not see it.
        val registration = Disposer.newDisposable()
        try {
            DefaultLanguageServerSupportRegistry.getInstance().register(support, registration)
            test.awaitOpened(file, "late")
        } finally {
            Disposer.dispose(registration)
        }
    }
}
