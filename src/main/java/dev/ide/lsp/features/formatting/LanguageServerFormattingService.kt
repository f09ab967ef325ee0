package dev.ide.lsp.features.formatting

import com.intellij.formatting.service.AsyncDocumentFormattingService
import com.intellij.formatting.service.AsyncFormattingRequest
import com.intellij.formatting.service.FormattingService
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.LanguageServerManager
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeatures
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatures

/** The IDE's formatting service for files whose server formats documents. */
internal class LanguageServerFormattingService : AsyncDocumentFormattingService() {
    override fun getFeatures(): Set<FormattingService.Feature> = setOf(FormattingService.Feature.FORMAT_FRAGMENTS)

    override fun canFormat(file: PsiFile): Boolean =
        file.virtualFile?.let { configuration(file.project, it) } != null

    override fun createFormattingTask(request: AsyncFormattingRequest): FormattingTask? {
        val context = request.context
        val file = context.virtualFile ?: return null
        return FormattingProvider(request, configuration(context.project, file) ?: return null)
    }

    private fun configuration(project: Project, file: VirtualFile): LanguageServerConfiguration<*>? =
        LanguageServerManager.getInstance(project).findServerConfigurations {
            it.isSupported(file, ServerFeatures.TextDocument.formatting, ClientFeatures.TextDocument.formatting)
        }.firstOrNull()
}
