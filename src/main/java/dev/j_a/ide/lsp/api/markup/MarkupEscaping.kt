package dev.j_a.ide.lsp.api.markup

/** Escapes text that is put into HTML or markdown. */
object MarkupEscaping {
    fun escapeForHtml(text: String): String = buildString(text.length) {
        for (c in text) when (c) {
            '&' -> append("&amp;")
            '<' -> append("&lt;")
            '>' -> append("&gt;")
            '"' -> append("&quot;")
            '\'' -> append("&#39;")
            else -> append(c)
        }
    }
}
