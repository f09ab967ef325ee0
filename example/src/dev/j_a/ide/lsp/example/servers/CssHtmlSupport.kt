package dev.j_a.ide.lsp.example.servers

import com.google.gson.JsonParser
import com.intellij.openapi.project.Project
import dev.j_a.ide.lsp.api.descriptor.LanguageServerClientConfiguration

/** The CSS and the HTML server of vscode-langservers-extracted. */
internal class CssHtmlSupport : ExampleSupport() {
    override fun descriptors(project: Project) = listOf(
        object : ExampleServerDescriptor(
            "css", project, this, "CSS language server",
            mapOf("css" to "css"), nodeCommand("vscode-css-language-server", "--stdio"),
        ) {
            // the CSS server reads its "css" settings (validate, lint rules) before it validates a file
            override val clientConfiguration = LanguageServerClientConfiguration(
                JsonParser.parseString("""{"css": {"validate": true, "lint": {}}}""").asJsonObject
            )
        },
        ExampleServerDescriptor(
            "html", project, this, "HTML language server",
            mapOf("html" to "html"), nodeCommand("vscode-html-language-server", "--stdio"),
        ),
    )
}
