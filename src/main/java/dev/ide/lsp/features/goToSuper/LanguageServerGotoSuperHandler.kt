package dev.ide.lsp.features.goToSuper

import com.intellij.codeInsight.navigation.GotoTargetHandler
import com.intellij.openapi.editor.*
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.psi.*
import dev.j_a.ide.lsp.api.*
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeatures
import dev.j_a.ide.lsp.api.psi.NamedLanguageServerFakePsiElement
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatures

/** Go to super: the supertypes of the type at the caret, from the servers' type hierarchy. */
class LanguageServerGotoSuperHandler : GotoTargetHandler() {
    override fun getSourceAndTargetElements(editor: Editor, file: PsiFile): GotoData? {
        val virtualFile = file.virtualFile ?: return null
        val configurations = LanguageServerManager.getInstance(file.project).findServerConfigurations {
            it.isSupported(virtualFile, ServerFeatures.TextDocument.typeHierarchy, ClientFeatures.TextDocument.typeHierarchy)
        }
        if (configurations.isEmpty()) return null
        return runBlockingCancellable { SuperTargetsCollector(configurations, file, editor.caretModel.offset, editor.document, virtualFile, file.project).collect() }
    }
}

/** The identifier at [offset] as an element, found by the server's language syntax support; null off an identifier. */
internal fun superElementAt(configuration: LanguageServerConfiguration<*>, file: PsiFile, offset: Int, document: Document): PsiElement? =
    configuration.descriptor.clientCustomization.languageSyntaxSupport.findIdentifierRange(document, offset, file)
        ?.let { NamedLanguageServerFakePsiElement(file, it, document.getText(it), null) }
