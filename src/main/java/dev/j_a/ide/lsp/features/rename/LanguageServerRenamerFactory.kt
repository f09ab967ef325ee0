/*
 * Decides whether the rename action offers a language server renamer. The data context must hold a
 * project, a file and an editor. At least one server configuration must also support rename or
 * linked editing ranges for that file.
 */
package dev.j_a.ide.lsp.features.rename

import com.intellij.openapi.actionSystem.*
import com.intellij.refactoring.rename.*
import dev.j_a.ide.lsp.api.LanguageServerManager
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeatures
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatures

/** Offers [LanguageServerChoosingRenamer] in an editor whose file a server renames or links ranges in. */
internal class LanguageServerRenamerFactory : RenamerFactory {
    override fun createRenamers(dataContext: DataContext): Collection<Renamer> {
        val project = CommonDataKeys.PROJECT.getData(dataContext) ?: return emptyList()
        val file = CommonDataKeys.VIRTUAL_FILE.getData(dataContext) ?: return emptyList()
        // The editor is only checked for presence; its value is not used, but without one no
        // renamer is offered.
        CommonDataKeys.EDITOR.getData(dataContext) ?: return emptyList()
        // The matching configurations serve only as a yes/no test: ifEmpty returns early from
        // createRenamers when none match, and the list itself is dropped.
        LanguageServerManager.getInstance(project).findServerConfigurations {
            it.isSupported(file, ServerFeatures.TextDocument.rename, ClientFeatures.TextDocument.rename) ||
                it.isSupported(file, ServerFeatures.TextDocument.linkedEditingRange, ClientFeatures.TextDocument.linkedEditingRanges)
        }.ifEmpty { return emptyList() }
        // The renamer gets the whole data context, so it can pick between rename and linked
        // editing itself.
        return listOf(LanguageServerChoosingRenamer(dataContext))
    }
}
