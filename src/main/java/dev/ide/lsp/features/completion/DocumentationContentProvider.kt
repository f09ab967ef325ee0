/*
 * Wraps LSP markup in a deferred producer that, when invoked, renders its text from markdown to
 * HTML for a project, language and file extension, and returns it as IntelliJ documentation
 * content.
 */
package dev.ide.lsp.features.completion

import com.intellij.lang.Language
import com.intellij.openapi.project.Project
import com.intellij.platform.backend.documentation.DocumentationContent

import dev.j_a.ide.lsp.api.markup.MarkupRenderer

import org.eclipse.lsp4j.MarkupContent
import org.eclipse.lsp4j.jsonrpc.messages.Either

internal class DocumentationContentProvider(private val markupRenderer: MarkupRenderer, private val project: Project, private val language: Language, private val fileExtension: String, private val markup: Either<String, MarkupContent>) : Function0<DocumentationContent> {
    /**
     * Only the MarkupContent side of the Either is read, and rendering happens at call time rather
     * than at construction.
     */
    override fun invoke(): DocumentationContent =
        DocumentationContent.content(
            markupRenderer.convertMarkdownToHtml(
                project,
                language,
                fileExtension,
                markup.right.value
            )
        )
}
