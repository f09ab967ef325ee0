package dev.j_a.ide.lsp.example.servers

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import dev.j_a.ide.lsp.api.LanguageServerStarter
import dev.j_a.ide.lsp.api.LanguageServerSupport
import dev.j_a.ide.lsp.api.descriptor.LanguageServerDescriptor
import org.eclipse.lsp4j.services.LanguageServer
import java.io.File

/** The folder that holds `node_modules/` (property `lsp.example.root`, default the working directory). */
internal fun exampleRoot(): File = File(System.getProperty("lsp.example.root") ?: System.getProperty("user.dir"))

/** A server of the example: the files it serves by extension, the LSP language id of each, its command line. */
internal open class ExampleServerDescriptor(
    id: String,
    project: Project,
    support: LanguageServerSupport,
    override val presentableName: String,
    private val languageIds: Map<String, String>,
    private val command: List<String>,
) : LanguageServerDescriptor<LanguageServer>(id, project, support) {
    override fun isSupported(file: VirtualFile): Boolean = file.extension?.lowercase() in languageIds

    override fun getLanguageId(file: VirtualFile): String = languageIds[file.extension?.lowercase()] ?: super.getLanguageId(file)

    override fun createCommandLine(): List<String> = command
}

/** Starts the descriptors that [descriptors] makes for a project when one of their files opens. */
internal abstract class ExampleSupport : LanguageServerSupport() {
    abstract fun descriptors(project: Project): List<ExampleServerDescriptor>

    override fun fileOpened(project: Project, file: VirtualFile, serverStarter: LanguageServerStarter) {
        descriptors(project).filter { it.isSupported(file) }.forEach(serverStarter::ensureServerStarted)
    }
}

/** A command of `node_modules/.bin` under [exampleRoot]. */
internal fun nodeCommand(name: String, vararg args: String): List<String> =
    listOf(File(exampleRoot(), "node_modules/.bin/$name").path) + args
