/*
 * Turns one symbol result for a server configuration and file, given as either a WorkspaceSymbol
 * or a SymbolInformation, into a LanguageServerNavigationItem and passes it to the processor.
 * Because the class is itself a four-argument function, invoke only forwards to emitItem, so an
 * instance can be handed over wherever that callback shape is expected.
 */
package dev.ide.lsp.features.workspaceSymbol

import com.intellij.navigation.NavigationItem
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.Processor
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import org.eclipse.lsp4j.SymbolInformation
import org.eclipse.lsp4j.WorkspaceSymbol

internal class NavigationItemEmitter(
        private val project: Project,
        private val processor: Processor<in NavigationItem>,
) : (LanguageServerConfiguration<*>, VirtualFile, WorkspaceSymbol?, SymbolInformation?) -> Unit {
    fun emitItem(
            configuration: LanguageServerConfiguration<*>,
            file: VirtualFile,
            workspaceSymbol: WorkspaceSymbol?,
            symbolInformation: SymbolInformation?,
    ) {
        // The processor's Boolean result is ignored here. A WorkspaceSymbol wins when both are
        // given, and if both are null an IllegalStateException is thrown.
        processor.process(
            when {
                workspaceSymbol != null -> LanguageServerNavigationItem(
                    project,
                    configuration,
                    file,
                    workspaceSymbol)
                symbolInformation != null -> LanguageServerNavigationItem(
                    project,
                    configuration,
                    file,
                    symbolInformation)
                else -> throw IllegalStateException("")
            },
        )
    }

    override fun invoke(
            configuration: LanguageServerConfiguration<*>,
            file: VirtualFile,
            workspaceSymbol: WorkspaceSymbol?,
            symbolInformation: SymbolInformation?,
    ) = emitItem(configuration, file, workspaceSymbol, symbolInformation)
}
