package dev.j_a.ide.lsp.features.documentation

import com.intellij.lang.Language
import com.intellij.model.Pointer
import com.intellij.openapi.project.Project
import com.intellij.platform.backend.documentation.DocumentationResult
import com.intellij.platform.backend.documentation.DocumentationTarget
import com.intellij.platform.backend.presentation.TargetPresentation
import com.intellij.psi.SmartPsiFileRange
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.LanguageServerConfigurationId
import dev.j_a.ide.lsp.api.uri.DocumentUri
import org.eclipse.lsp4j.Hover
import org.eclipse.lsp4j.MarkupKind
import org.eclipse.lsp4j.Position
import java.util.concurrent.ConcurrentHashMap

/**
 * The documentation of the element at a range of a file, loaded from the server's `textDocument/hover`
 * and rendered to HTML; the answers are cached per position.
 */
class AsyncLanguageServerDocumentationTarget(
    val psiRangePointer: SmartPsiFileRange,
    val configurationId: LanguageServerConfigurationId,
    private val presentableText: String,
) : DocumentationTarget {
    private val cache = ConcurrentHashMap<Position, DocumentationResult.Documentation>()

    override fun createPointer(): Pointer<out DocumentationTarget> = Pointer { this }

    override fun computePresentation(): TargetPresentation = TargetPresentation.builder(presentableText).presentation()

    override fun computeDocumentation(): DocumentationResult = DocumentationResult.asyncDocumentation(DocumentationLoadLambda(this))

    suspend fun cachedDocumentation(
        project: Project,
        configuration: LanguageServerConfiguration<*>,
        uri: DocumentUri,
        position: Position,
        language: Language?,
        fileExtension: String?,
    ): DocumentationResult.Documentation? {
        cache[position]?.let { return it }
        val hover = configuration.sendRequestAsync(HoverRequestLambda(uri, position)) ?: return null
        val html = renderHover(hover, configuration, project, language, fileExtension).ifBlank { return null }
        return DocumentationResult.documentation(html).also { cache[position] = it }
    }

    private fun renderHover(hover: Hover, configuration: LanguageServerConfiguration<*>, project: Project, language: Language?, fileExtension: String?): String {
        val support = configuration.descriptor.clientCustomization.markupSupport
        val contents = hover.contents
        if (contents.isRight) {
            val content = contents.right
            return if (content.kind == MarkupKind.MARKDOWN) MarkdownRenderLambda(support, project, language, fileExtension, content)()
            else support.markupRenderer.convertPlainTextToHtml(content.value)
        }
        return contents.left.joinToString("\n") { item ->
            val markdown = if (item.isLeft) item.left else "```" + item.right.language + "\n" + item.right.value + "\n```"
            StringMarkdownRenderLambda(support, project, language, fileExtension, markdown)()
        }
    }
}
