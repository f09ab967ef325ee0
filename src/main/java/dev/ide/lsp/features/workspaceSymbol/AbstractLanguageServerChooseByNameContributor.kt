package dev.ide.lsp.features.workspaceSymbol

import com.intellij.navigation.ChooseByNameContributorEx
import com.intellij.navigation.NavigationItem
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.util.Processor
import com.intellij.util.indexing.FindSymbolParameters
import com.intellij.util.indexing.IdFilter
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.LanguageServerManager
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeatures
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatures
import dev.j_a.ide.lsp.api.uri.DocumentUri
import org.eclipse.lsp4j.SymbolInformation
import org.eclipse.lsp4j.WorkspaceSymbol
import org.eclipse.lsp4j.WorkspaceSymbolParams

/** Names and items of "Go to" popups from `workspace/symbol`, filtered by [isSuitable]. */
abstract class AbstractLanguageServerChooseByNameContributor(protected val lookupKey: String) : ChooseByNameContributorEx {
    abstract fun isSuitable(
        configuration: LanguageServerConfiguration<*>,
        workspaceSymbol: WorkspaceSymbol?,
        symbolInformation: SymbolInformation?,
    ): Boolean

    override fun processNames(processor: Processor<in String>, scope: GlobalSearchScope, filter: IdFilter?) {
        val project = scope.project ?: return
        collect(project, "", null, SymbolNameEmitter(processor))
    }

    override fun processElementsWithName(name: String, processor: Processor<in NavigationItem>, parameters: FindSymbolParameters) {
        collect(parameters.project, name, name, NavigationItemEmitter(parameters.project, processor))
    }

    private fun collect(
        project: Project,
        query: String,
        exactName: String?,
        emitter: (LanguageServerConfiguration<*>, VirtualFile, WorkspaceSymbol?, SymbolInformation?) -> Unit,
    ) {
        val configurations = LanguageServerManager.getInstance(project).serverConfigurations().filter {
            it.isSupported(null, ServerFeatures.Workspace.symbol, ClientFeatures.Workspace.symbol)
        }
        for (configuration in configurations) {
            val result = runBlockingCancellable {
                configuration.sendRequestAsync { it.workspaceService.symbol(WorkspaceSymbolParams(query)) }
            } ?: continue
            val symbols = if (result.isLeft) result.left.map { null to it } else result.right.map { it to null }
            for ((workspaceSymbol, symbolInformation) in symbols) {
                val name = workspaceSymbol?.name ?: symbolInformation!!.name
                if (exactName != null && name != exactName) continue
                val uri = workspaceSymbol?.location?.map({ it.uri }, { it.uri }) ?: symbolInformation!!.location.uri
                val file = DocumentUri.of(uri).findFile() ?: continue
                if (isSuitable(configuration, workspaceSymbol, symbolInformation)) {
                    emitter(configuration, file, workspaceSymbol, symbolInformation)
                }
            }
        }
    }
}
