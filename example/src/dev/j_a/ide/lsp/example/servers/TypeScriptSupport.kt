package dev.j_a.ide.lsp.example.servers

import com.intellij.openapi.project.Project

/** typescript-language-server for TypeScript. */
internal class TypeScriptSupport : ExampleSupport() {
    override fun descriptors(project: Project) = listOf(
        object : ExampleServerDescriptor(
            "typescript", project, this, "typescript-language-server",
            mapOf("ts" to "typescript"), nodeCommand("typescript-language-server", "--stdio"),
        ) {
            /** Parameter name hints whose label parts carry the parameter's location. */
            override fun createInitializationOptions(): Any = mapOf(
                "preferences" to mapOf("includeInlayParameterNameHints" to "all", "interactiveInlayHints" to true)
            )
        }
    )
}
