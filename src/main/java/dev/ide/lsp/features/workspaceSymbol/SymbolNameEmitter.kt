/*
 * Passes the name of each symbol result to a string processor and ignores the configuration and
 * file. Like NavigationItemEmitter, it is a four-argument function whose invoke forwards to
 * emitName, so either can serve as the same callback.
 */
package dev.ide.lsp.features.workspaceSymbol

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.Processor
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import org.eclipse.lsp4j.SymbolInformation
import org.eclipse.lsp4j.WorkspaceSymbol

internal class SymbolNameEmitter(
        private val processor: Processor<in String>,
) : (LanguageServerConfiguration<*>, VirtualFile, WorkspaceSymbol?, SymbolInformation?) -> Unit {
    fun emitName(
            configuration: LanguageServerConfiguration<*>,
            file: VirtualFile,
            workspaceSymbol: WorkspaceSymbol?,
            symbolInformation: SymbolInformation?,
    ) {
        // The WorkspaceSymbol name takes precedence. If both arguments are null, nothing is
        // emitted, whereas NavigationItemEmitter throws in that case.
        if (workspaceSymbol != null) {
            processor.process(workspaceSymbol.name)
        } else if (symbolInformation != null) {
            processor.process(symbolInformation.name)
        }
    }

    override fun invoke(
            configuration: LanguageServerConfiguration<*>,
            file: VirtualFile,
            workspaceSymbol: WorkspaceSymbol?,
            symbolInformation: SymbolInformation?,
    ) = emitName(configuration, file, workspaceSymbol, symbolInformation)
}
