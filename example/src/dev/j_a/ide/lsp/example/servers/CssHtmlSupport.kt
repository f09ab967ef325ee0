package dev.j_a.ide.lsp.example.servers

import com.intellij.openapi.project.Project

/** The CSS and the HTML server of vscode-langservers-extracted. */
internal class CssHtmlSupport : ExampleSupport() {
    override fun descriptors(project: Project) = listOf(
        ExampleServerDescriptor(
            "css", project, this, "CSS language server",
            mapOf("css" to "css"), nodeCommand("vscode-css-language-server", "--stdio"),
        ),
        ExampleServerDescriptor(
            "html", project, this, "HTML language server",
            mapOf("html" to "html"), nodeCommand("vscode-html-language-server", "--stdio"),
        ),
    )
}
