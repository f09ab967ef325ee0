/*
 * Turns server text into HTML: markdown goes through one reused CommonMark parser and renderer,
 * and plain text is escaped and wrapped in `pre`.
 */
package dev.j_a.ide.lsp.api.markup

import com.intellij.lang.Language
import com.intellij.openapi.project.Project
import org.commonmark.parser.Parser
import org.commonmark.renderer.html.HtmlRenderer

/** Renders the servers' markdown to HTML (CommonMark). */
open class MarkupRenderer {
    private val parser = Parser.builder().build()
    private val renderer = HtmlRenderer.builder().build()

    open fun convertMarkdownToHtml(project: Project, language: Language?, fileExtension: String?, markdown: String): String =
        renderer.render(parser.parse(markdown))

    open fun convertPlainTextToHtml(text: String): String = "<pre>" + MarkupEscaping.escapeForHtml(text) + "</pre>"
}

object MarkupEscaping {
    /**
     * `&` goes first so the entities added afterwards are not escaped again; for example `a<b`
     * gives `a&lt;b`.
     */
    fun escapeForHtml(text: String): String =
        text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;")
}
