package dev.ide.lsp.features.goToSuper

import com.intellij.codeInsight.navigation.GotoTargetHandler
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.psi.PsiFile
import dev.j_a.ide.lsp.api.LanguageServerManager
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeatures
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatures

/** Go to super: the supertypes of the type at the caret, from the servers' type hierarchy. */
class LanguageServerGotoSuperHandler : GotoTargetHandler() {
    override fun getSourceAndTargetElements(editor: Editor, file: PsiFile): GotoData? {
        val virtualFile = file.virtualFile ?: return null
        val project = file.project
        val configurations = LanguageServerManager.getInstance(project).findServerConfigurations {
            it.isSupported(virtualFile, ServerFeatures.TextDocument.typeHierarchy, ClientFeatures.TextDocument.typeHierarchy)
        }
        if (configurations.isEmpty()) return null
        val offset = editor.caretModel.offset
        return runBlockingCancellable {
            SuperTargetsCollector(configurations, file, offset, editor.document, virtualFile, project).collect()
        }
    }
}
