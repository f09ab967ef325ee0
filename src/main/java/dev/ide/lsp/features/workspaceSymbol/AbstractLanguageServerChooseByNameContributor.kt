/*
 * Feeds "Go to" popups from `workspace/symbol`. Name listing and item lookup both run through
 * collect. For each configuration supporting workspace symbols, collect sends the query, blocking
 * cancellably. It turns either answer shape into pairs where exactly one side is set. It then
 * resolves each symbol's file and hands suitable ones to an emitter that produces names or
 * navigation items. Subclasses pick which symbols count through isSuitable.
 */
package dev.ide.lsp.features.workspaceSymbol

import com.intellij.navigation.*
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.util.Processor
import com.intellij.util.indexing.*
import dev.j_a.ide.lsp.api.*
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeatures
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatures
import dev.j_a.ide.lsp.api.uri.DocumentUri
import org.eclipse.lsp4j.*

/** Names and items of "Go to" popups from `workspace/symbol`, filtered by [isSuitable]. */
abstract class AbstractLanguageServerChooseByNameContributor(protected val lookupKey: String) : ChooseByNameContributorEx2 {
    abstract fun isSuitable(configuration: LanguageServerConfiguration<*>, workspaceSymbol: WorkspaceSymbol?, symbolInformation: SymbolInformation?): Boolean

    override fun processNames(processor: Processor<in String>, scope: GlobalSearchScope, filter: IdFilter?) {
        // A scope without a project yields nothing; otherwise an empty query is sent and whatever
        // the servers return is listed.
        collect(scope.project ?: return, "", null, SymbolNameEmitter(processor))
    }

    /** The names for the typed pattern, which goes to the servers as the query. */
    override fun processNames(processor: Processor<in String>, parameters: FindSymbolParameters) =
        collect(parameters.project, parameters.completePattern, null, SymbolNameEmitter(processor))

    // The name is both the query and the exact match, so only symbols named exactly that become
    // items.
    override fun processElementsWithName(name: String, processor: Processor<in NavigationItem>, parameters: FindSymbolParameters) =
        collect(parameters.project, name, name, NavigationItemEmitter(parameters.project, processor))

    private fun collect(
        project: Project, query: String, exactName: String?,
        emitter: (LanguageServerConfiguration<*>, VirtualFile, WorkspaceSymbol?, SymbolInformation?) -> Unit,
    ) {
        for (configuration in LanguageServerManager.getInstance(project).serverConfigurations()) {
            // With no file passed, the implementation checks only the server and client
            // capabilities, not whether the descriptor supports a file.
            if (!configuration.isSupported(null, ServerFeatures.Workspace.symbol, ClientFeatures.Workspace.symbol)) continue
            val result = runBlockingCancellable { configuration.sendRequestAsync { it.workspaceService.symbol(WorkspaceSymbolParams(query)) } } ?: continue
            // Left is a list of SymbolInformation and right a list of WorkspaceSymbol; each entry
            // becomes a pair whose other side is null, which keeps the `!!` below from failing.
            for ((workspaceSymbol, symbolInformation) in if (result.isLeft) result.left.map { null to it } else result.right.map { it to null }) {
                if (exactName != null && (workspaceSymbol?.name ?: symbolInformation!!.name) != exactName) continue
                // A WorkspaceSymbol's location may be a full Location or a URI-only one; both give
                // the URI.
                val uri = workspaceSymbol?.location?.map({ it.uri }, { it.uri }) ?: symbolInformation!!.location.uri
                // Symbols whose URI matches no virtual file are dropped before isSuitable is
                // asked.
                val file = DocumentUri.of(uri).findFile() ?: continue
                if (isSuitable(configuration, workspaceSymbol, symbolInformation)) emitter(configuration, file, workspaceSymbol, symbolInformation)
            }
        }
    }
}
