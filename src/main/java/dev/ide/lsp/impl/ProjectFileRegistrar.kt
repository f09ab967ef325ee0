/*
 * Anything that can report the Project it belongs to.
 */
package dev.ide.lsp.impl

import com.intellij.openapi.project.Project

interface ProjectFileRegistrar {
    fun getProject(): Project
}
