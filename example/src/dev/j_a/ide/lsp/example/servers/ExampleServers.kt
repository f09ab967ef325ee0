/*
 * Declares the example language servers and when they start. ExampleServerDescriptor maps
 * lowercase file extensions to LSP language ids and gives a fixed command line. ExampleSupport
 * builds its descriptors per project through a lambda that receives the support itself. For each
 * opened file, it asks the starter to ensure every matching descriptor's server. The Node-based
 * servers run from node_modules/.bin with --stdio.
 */
package dev.j_a.ide.lsp.example.servers

import com.google.gson.JsonParser
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import dev.j_a.ide.lsp.api.*
import dev.j_a.ide.lsp.api.descriptor.*
import org.eclipse.lsp4j.services.LanguageServer
import java.io.File

internal open class ExampleServerDescriptor(
    id: String, project: Project, support: LanguageServerSupport, override val presentableName: String,
    private val languageIds: Map<String, String>, private val command: List<String>,
) : LanguageServerDescriptor<LanguageServer>(id, project, support) {
    /**
     * A file is supported only when its lowercase extension is a key. "X.C" matches "c"; a file
     * without an extension never matches.
     */
    override fun isSupported(file: VirtualFile) = file.extension?.lowercase() in languageIds
    /**
     * Falls back to super only when the extension is not a key, so never for a supported file.
     */
    override fun getLanguageId(file: VirtualFile) = languageIds[file.extension?.lowercase()] ?: super.getLanguageId(file)
    override fun createCommandLine() = command
}

/**
 * The lambda has ExampleSupport as its receiver, so subclasses pass `this` as the descriptors'
 * support.
 */
internal abstract class ExampleSupport(private val descriptors: ExampleSupport.(Project) -> List<ExampleServerDescriptor>) : LanguageServerSupport() {
    /**
     * descriptors(project) is called on every opened file, building new descriptor objects each
     * time. Each one that supports the file is started; for a .css file under CssHtmlSupport, only
     * the CSS server starts.
     */
    override fun fileOpened(project: Project, file: VirtualFile, serverStarter: LanguageServerStarter) =
        descriptors(project).filter { it.isSupported(file) }.forEach(serverStarter::ensureServerStarted)
}

/** A command of `node_modules/.bin` under property `lsp.example.root` (default the working directory). */
internal fun nodeCommand(name: String) =
    listOf(File(System.getProperty("lsp.example.root") ?: System.getProperty("user.dir"), "node_modules/.bin/$name").path, "--stdio")

/**
 * Maps .h and .hpp to cpp and runs clangd-19 with no arguments.
 */
internal class ClangdSupport : ExampleSupport({
    listOf(ExampleServerDescriptor("clangd", it, this, "clangd", mapOf("c" to "c", "cpp" to "cpp", "h" to "cpp", "hpp" to "cpp"), listOf("clangd-19")))
})

/**
 * An anonymous subclass for CSS adds a client configuration; the HTML server uses the plain
 * descriptor.
 */
internal class CssHtmlSupport : ExampleSupport({
    listOf(object : ExampleServerDescriptor("css", it, this, "CSS language server", mapOf("css" to "css"), nodeCommand("vscode-css-language-server")) {
        // the CSS server reads its "css" settings before it validates a file
        override val clientConfiguration = LanguageServerClientConfiguration(JsonParser.parseString("""{"css": {"validate": true, "lint": {}}}""").asJsonObject)
    }, ExampleServerDescriptor("html", it, this, "HTML language server", mapOf("html" to "html"), nodeCommand("vscode-html-language-server")))
})

internal class PyrightSupport : ExampleSupport({ listOf(ExampleServerDescriptor("pyright", it, this, "pyright", mapOf("py" to "python"), nodeCommand("pyright-langserver"))) })

/**
 * An anonymous subclass is needed to override createInitializationOptions.
 */
internal class TypeScriptSupport : ExampleSupport({
    listOf(object : ExampleServerDescriptor("typescript", it, this, "typescript-language-server", mapOf("ts" to "typescript"), nodeCommand("typescript-language-server")) {
        /** Parameter name hints whose label parts carry the parameter's location. */
        override fun createInitializationOptions() = mapOf("preferences" to mapOf("includeInlayParameterNameHints" to "all", "interactiveInlayHints" to true))
    })
})
