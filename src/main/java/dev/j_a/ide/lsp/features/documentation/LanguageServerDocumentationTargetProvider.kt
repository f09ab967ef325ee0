/*
 * For each server that supports hover for the file, the server's syntax support finds the
 * identifier range at the offset. That range is wrapped in a smart pointer together with the
 * configuration id, giving one documentation target per server. Servers that find no range at the
 * offset produce no target.
 */
package dev.j_a.ide.lsp.features.documentation

import com.intellij.platform.backend.documentation.*
import com.intellij.psi.*
import dev.j_a.ide.lsp.api.LanguageServerManager
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeatures
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatures

/** Gives the hover documentation of the identifier at an offset, one target per server that offers hover. */
class LanguageServerDocumentationTargetProvider : DocumentationTargetProvider {
    override fun documentationTargets(file: PsiFile, offset: Int): List<DocumentationTarget> {
        // A PSI file with no backing virtual file gets no targets.
        val virtualFile = file.virtualFile ?: return emptyList()
        return LanguageServerManager.getInstance(file.project)
            .findServerConfigurations { it.isSupported(virtualFile, ServerFeatures.TextDocument.hover, ClientFeatures.TextDocument.hover) }
            .mapNotNull { configuration ->
                val range = configuration.descriptor.clientCustomization.languageSyntaxSupport.findElementRange(file, offset) ?: return@mapNotNull null
                // A smart pointer is used so the range keeps tracking edits until the
                // documentation is loaded later.
                AsyncLanguageServerDocumentationTarget(SmartPointerManager.getInstance(file.project).createSmartPsiFileRangePointer(file, range), configuration.id)
            }
    }
}
