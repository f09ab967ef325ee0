package dev.j_a.ide.lsp.example.servers

import com.intellij.openapi.project.Project

/** clangd for C and C++. */
internal class ClangdSupport : ExampleSupport() {
    override fun descriptors(project: Project) = listOf(
        ExampleServerDescriptor(
            "clangd", project, this, "clangd",
            mapOf("c" to "c", "cpp" to "cpp", "h" to "cpp", "hpp" to "cpp"),
            listOf("clangd-19"),
        )
    )
}
