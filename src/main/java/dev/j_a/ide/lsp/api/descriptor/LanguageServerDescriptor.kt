package dev.j_a.ide.lsp.api.descriptor

import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ProjectRootManager
import com.intellij.openapi.vfs.VirtualFile
import dev.j_a.ide.lsp.api.LanguageServerSupport
import dev.j_a.ide.lsp.api.descriptor.customization.LanguageServerClientCustomization
import org.eclipse.lsp4j.ConfigurationItem
import org.eclipse.lsp4j.services.LanguageServer
import java.io.File

/**
 * One language server of a plugin: which files it serves, how its process starts, and how the client
 * behaves for it. [id] names it within a project (one server per descriptor id and project).
 */
abstract class LanguageServerDescriptor<S : LanguageServer>(
    val id: String,
    val project: Project,
    val serverSupport: LanguageServerSupport,
) {
    /** The name shown to the user until the server tells its own. */
    abstract val presentableName: String

    /** True if the server wants [file]. */
    abstract fun isSupported(file: VirtualFile): Boolean

    /** The command line that starts the server, speaking LSP on stdin/stdout. */
    abstract fun createCommandLine(): List<String>

    /** The folder the server process runs in. */
    open val workingDirectory: File? get() = project.basePath?.let(::File)

    /** The interface of the lsp4j proxy to the server. */
    open val serverInterface: Class<out LanguageServer> get() = LanguageServer::class.java

    /** The `initializationOptions` of `initialize`. */
    open fun createInitializationOptions(): Any? = null

    /** The LSP language id of [file] (`textDocument/didOpen`). */
    open fun getLanguageId(file: VirtualFile): String = file.extension?.lowercase() ?: "plaintext"

    open val clientCustomization: LanguageServerClientCustomization = LanguageServerClientCustomization()
    open val clientConfiguration: LanguageServerClientConfiguration = LanguageServerClientConfiguration()
    open val workspaceFolders: LanguageServerWorkspaceFolders = LanguageServerWorkspaceFolders()

    override fun toString(): String = "$presentableName ($id)"
}

/** The settings that `workspace/configuration` answers from, by section (`a.b` walks into object `a`). */
open class LanguageServerClientConfiguration(open val settings: JsonObject = JsonObject()) {
    open fun getConfigurationValue(item: ConfigurationItem): Any {
        val section = item.section ?: return settings
        var value: JsonElement = settings
        for (part in section.split('.')) {
            value = (value as? JsonObject)?.get(part) ?: return JsonNull.INSTANCE
        }
        return value
    }
}

/** The workspace folders of a project for a server: by default the project's content roots (its folder at first). */
open class LanguageServerWorkspaceFolders {
    open fun findWorkspaceFolders(project: Project): List<VirtualFile> = ProjectRootManager.getInstance(project).contentRoots.toList()
}
