/*
 * Gives plain PSI leaves a reference when a server that supports `textDocument/definition` is
 * available for the file. getImplicitReference builds that reference through
 * ReferenceTargetsLambda, blocking but cancellable. resolveToDefinitions converts the offset and
 * range to an LSP position and range in a read action, asks the definition service, and maps each
 * returned range to a source symbol in a read action.
 */
package dev.j_a.ide.lsp.features.references.symbol

import com.intellij.model.psi.*
import com.intellij.openapi.application.readAction
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.source.tree.LeafPsiElement
import dev.j_a.ide.lsp.api.*
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeatures
import dev.j_a.ide.lsp.api.features.definition.LanguageServerDefinitionService
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatures
import dev.j_a.ide.lsp.api.uri.DocumentUri

/** References of plain PSI leaves to the symbols that the servers' `textDocument/definition` names. */
class LanguageServerImplicitReferenceProvider : ImplicitReferenceProvider {
    override fun getImplicitReference(element: PsiElement, offsetInElement: Int): PsiSymbolReference? {
        // Only leaf elements get a reference; composite elements return null.
        if (element !is LeafPsiElement) return null
        val file = element.containingFile.virtualFile
        val configurations = LanguageServerManager.getInstance(element.project).findServerConfigurations {
            it.isSupported(file, ServerFeatures.TextDocument.definition, ClientFeatures.TextDocument.definition)
        }
        if (configurations.isEmpty()) return null
        // Blocks the caller's thread until the servers answer or the call is cancelled.
        return runBlockingCancellable { ReferenceTargetsLambda(file, element, offsetInElement, configurations, this@LanguageServerImplicitReferenceProvider, element.project)(this) }
    }

    suspend fun resolveToDefinitions(
        project: Project, configuration: LanguageServerConfiguration<*>, documentUri: DocumentUri, offset: Int, range: TextRange,
    ): List<LanguageServerSourceSymbol>? {
        val (position, lspRange) = readAction(PositionRangeLambda(documentUri, project, configuration, offset, range)) ?: return null
        val definitions = LanguageServerDefinitionService.getInstance()
            .loadDefinitionRanges(project, configuration, documentUri, position, lspRange, false) ?: return null
        // Definitions whose document cannot be found are dropped.
        return readAction { definitions.mapNotNull { LanguageServerSourceSymbol.of(project, configuration, it) } }
    }
}
