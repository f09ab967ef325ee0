package dev.ide.lsp.impl

import com.intellij.openapi.project.Project

/** What knows the project whose open files are handed to the supports: [EditorContext]. */
interface ProjectFileRegistrar {
    fun getProject(): Project
}
