/*
 * Describes one language server to the IDE: a subclass supplies the name, the file filter and the
 * command line, and may override the working directory, the lsp4j server interface, the
 * initialization options and the language id. Three helper objects hold the client side: a
 * customization of its features, the settings answered to `workspace/configuration`, and the
 * folders offered as workspace folders.
 */
package dev.j_a.ide.lsp.api.descriptor

import com.google.gson.*
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ProjectRootManager
import com.intellij.openapi.vfs.VirtualFile
import dev.j_a.ide.lsp.api.LanguageServerSupport
import dev.j_a.ide.lsp.api.descriptor.customization.LanguageServerClientCustomization
import org.eclipse.lsp4j.ConfigurationItem
import org.eclipse.lsp4j.services.LanguageServer
import java.io.File

/** One language server of a plugin: which files it serves, how it starts, how the client behaves for it; [id] names it within a project. */
abstract class LanguageServerDescriptor<S : LanguageServer>(
    val id: String,
    val project: Project,
    val serverSupport: LanguageServerSupport,
) {
    abstract val presentableName: String
    abstract fun isSupported(file: VirtualFile): Boolean
    abstract fun createCommandLine(): List<String>
    /**
     * Null when the project has no base path.
     */
    open val workingDirectory: File? get() = project.basePath?.let(::File)
    open val serverInterface: Class<out LanguageServer> get() = LanguageServer::class.java
    open fun createInitializationOptions(): Any? = null
    /**
     * Example: `Main.KT` gives "kt"; a file without an extension gives "plaintext".
     */
    open fun getLanguageId(file: VirtualFile): String = file.extension?.lowercase() ?: "plaintext"

    open val clientCustomization: LanguageServerClientCustomization = LanguageServerClientCustomization()
    open val clientConfiguration: LanguageServerClientConfiguration = LanguageServerClientConfiguration()
    open val workspaceFolders: LanguageServerWorkspaceFolders = LanguageServerWorkspaceFolders()

    override fun toString() = "$presentableName ($id)"
}

/** The settings that `workspace/configuration` answers from, by section (`a.b` walks into object `a`). */
open class LanguageServerClientConfiguration(open val settings: JsonObject = JsonObject()) {
    open fun getConfigurationValue(item: ConfigurationItem): Any {
        // Without a section the whole settings object is the answer.
        val section = item.section ?: return settings
        var value: JsonElement = settings
        for (part in section.split('.')) {
            // Example: settings {"a":{"b":1}} give 1 for `a.b` and JsonNull for `a.c` or `a.b.c`,
            // because a missing key or a step into a non-object stops the walk.
            value = (value as? JsonObject)?.get(part) ?: return JsonNull.INSTANCE
        }
        return value
    }
}

open class LanguageServerWorkspaceFolders {
    open fun findWorkspaceFolders(project: Project): List<VirtualFile> = ProjectRootManager.getInstance(project).contentRoots.toList()
}
