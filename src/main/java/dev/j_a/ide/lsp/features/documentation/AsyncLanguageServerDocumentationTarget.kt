/*
 * Shows the hover text of one server for one file range as documentation. computeDocumentation
 * only returns an async result whose loader lambda calls cachedDocumentation. That method sends
 * `textDocument/hover`, renders the contents to HTML with the client's markup support, and stores
 * non-blank results per LSP position on this target instance.
 */
package dev.j_a.ide.lsp.features.documentation

import com.intellij.lang.Language
import com.intellij.openapi.project.Project
import com.intellij.platform.backend.documentation.*
import com.intellij.psi.SmartPsiFileRange
import dev.j_a.ide.lsp.api.*
import dev.j_a.ide.lsp.api.uri.DocumentUri
import org.eclipse.lsp4j.*
import java.util.concurrent.ConcurrentHashMap

/** The documentation at a range of a file: the server's `textDocument/hover` as HTML, cached per position. */
class AsyncLanguageServerDocumentationTarget(val psiRangePointer: SmartPsiFileRange, val configurationId: LanguageServerConfigurationId) : DocumentationTarget {
    /**
     * Keyed only by Position, so a hit needs the exact same line and character; it is a concurrent
     * map so that parallel loads can read and write it.
     */
    private val cache = ConcurrentHashMap<Position, DocumentationResult.Documentation>()

    override fun computeDocumentation(): DocumentationResult = DocumentationResult.asyncDocumentation(DocumentationLoadLambda(this))

    suspend fun cachedDocumentation(
        project: Project,
        configuration: LanguageServerConfiguration<*>,
        uri: DocumentUri,
        position: Position,
        language: Language?,
        fileExtension: String?,
    ): DocumentationResult.Documentation? {
        // A cache hit returns without contacting the server.
        cache[position]?.let { return it }
        val contents = configuration.sendRequestAsync(HoverRequestLambda(uri, position))?.contents ?: return null
        val support = configuration.descriptor.clientCustomization.markupSupport
        val html = when {
            // Each list item is either a markdown string or a language/code pair; a pair becomes a
            // fenced block, for example language "kotlin" with value "val x" becomes ```kotlin,
            // val x, ``` on separate lines. The rendered items are joined with newlines.
            contents.isLeft -> contents.left.joinToString("\n") { item ->
                val markdown = if (item.isLeft) item.left else "```" + item.right.language + "\n" + item.right.value + "\n```"
                StringMarkdownRenderLambda(support, project, language, fileExtension, markdown)()
            }
            // A single MarkupContent is rendered as markdown only for the markdown kind; any other
            // kind is converted as plain text.
            contents.right.kind == MarkupKind.MARKDOWN -> MarkdownRenderLambda(support, project, language, fileExtension, contents.right)()
            else -> support.markupRenderer.convertPlainTextToHtml(contents.right.value)
        }
        // Blank HTML returns null and is not cached, so the next call asks the server again.
        return DocumentationResult.documentation(html.ifBlank { return null }).also { cache[position] = it }
    }
}
