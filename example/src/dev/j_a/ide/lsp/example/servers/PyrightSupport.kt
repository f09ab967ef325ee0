package dev.j_a.ide.lsp.example.servers

import com.intellij.openapi.project.Project

/** pyright for Python. */
internal class PyrightSupport : ExampleSupport() {
    override fun descriptors(project: Project) = listOf(
        ExampleServerDescriptor(
            "pyright", project, this, "pyright",
            mapOf("py" to "python"), nodeCommand("pyright-langserver", "--stdio"),
        )
    )
}
