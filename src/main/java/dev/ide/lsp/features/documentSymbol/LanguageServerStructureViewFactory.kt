/*
 * Gives a structure view for files whose symbols a server can list, using the first such server;
 * other files get null from this factory. Symbol loading starts at once in the server's scope, so
 * it runs while the view opens. Each call for a model gets a new one.
 */
package dev.ide.lsp.features.documentSymbol

import com.intellij.ide.structureView.*
import com.intellij.lang.PsiStructureViewFactory
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiFile
import dev.j_a.ide.lsp.api.LanguageServerManager
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeatures
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatures
import dev.j_a.ide.lsp.api.uri.DocumentUri
import dev.ide.lsp.impl.loadDocumentSymbolsTask
import kotlinx.coroutines.launch

class LanguageServerStructureViewFactory : PsiStructureViewFactory {
    override fun getStructureViewBuilder(psiFile: PsiFile): StructureViewBuilder? {
        val file = psiFile.virtualFile
        val configuration = LanguageServerManager.getInstance(psiFile.project).findServerConfigurations {
            it.isSupported(file, ServerFeatures.TextDocument.documentSymbol, ClientFeatures.TextDocument.documentSymbol)
        }.firstOrNull() ?: return null
        // load the symbols in the background while the view opens
        configuration.server?.coroutineScope()?.launch(block = loadDocumentSymbolsTask(configuration, DocumentUri.of(file).value))
        return object : TreeBasedStructureViewBuilder() {
            // A new model for each call, sharing this file's server configuration.
            override fun createStructureViewModel(editor: Editor?) = LanguageServerStructureViewModel(configuration, psiFile, editor)
        }
    }
}
