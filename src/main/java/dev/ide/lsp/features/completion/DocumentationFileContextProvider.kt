/*
 * Supplies, on demand, the project, virtual file and language of a documentation symbol's PSI
 * element, or null when that element is invalid or its project is disposed.
 */
package dev.ide.lsp.features.completion

import com.intellij.lang.Language
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

internal class DocumentationFileContextProvider(private val symbol: LanguageServerDocumentationSymbol) : Function0<Triple<Project, VirtualFile, Language>?> {
    override fun invoke(): Triple<Project, VirtualFile, Language>? =
        if (!symbol.element.isValid) {
            null
        } else {
            val project = symbol.element.project

            // A disposed project still yields null even though the element itself is valid.
            if (project.isDisposed) {
                null
            } else {
                Triple(project, symbol.element.virtualFile, symbol.element.language)
            }
        }
}
