package dev.j_a.ide.lsp.features.documentation

import com.intellij.platform.backend.documentation.DocumentationTarget
import com.intellij.platform.backend.documentation.DocumentationTargetProvider
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFile
import com.intellij.psi.SmartPointerManager
import dev.j_a.ide.lsp.api.LanguageServerManager
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeatures
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatures

/** Gives the hover documentation of the identifier at an offset, one target per server that offers hover. */
class LanguageServerDocumentationTargetProvider : DocumentationTargetProvider {
    override fun documentationTargets(file: PsiFile, offset: Int): List<DocumentationTarget> {
        val virtualFile = file.virtualFile ?: return emptyList()
        val document = PsiDocumentManager.getInstance(file.project).getDocument(file) ?: return emptyList()
        return LanguageServerManager.getInstance(file.project)
            .findServerConfigurations { it.isSupported(virtualFile, ServerFeatures.TextDocument.hover, ClientFeatures.TextDocument.hover) }
            .mapNotNull { configuration ->
                val range = configuration.descriptor.clientCustomization.languageSyntaxSupport
                    .findElementRange(file, offset) ?: return@mapNotNull null
                val pointer = SmartPointerManager.getInstance(file.project).createSmartPsiFileRangePointer(file, range)
                AsyncLanguageServerDocumentationTarget(pointer, configuration.id, document.getText(range))
            }
    }
}
