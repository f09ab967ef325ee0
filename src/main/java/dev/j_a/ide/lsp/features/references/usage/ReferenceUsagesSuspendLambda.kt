/*
 * Resolves the symbol's server configuration and asks it for references at the start offset of the
 * symbol's range. Each reported file range is wrapped as a read usage, and the list is returned
 * once the search finishes.
 */
package dev.j_a.ide.lsp.features.references.usage

import com.intellij.find.usages.api.Usage
import com.intellij.openapi.application.readAction
import dev.j_a.ide.lsp.features.references.symbol.LanguageServerSymbolSearchTarget

/**
 * Collects the references of the searched symbol reported by its language server, without the declaration.
 */
internal suspend fun LanguageServerUsagesQuery.referenceUsages(): List<Usage> {
    // A target that is not a LanguageServerSymbolSearchTarget fails this cast inside the read
    // action.
    val target = readAction { parameters.target as LanguageServerSymbolSearchTarget }
    // No search runs when the configuration id is not found in the project.
    val configuration = target.symbol.configurationId.find(parameters.project) ?: return emptyList()
    val results = mutableListOf<Usage>()
    LanguageServerReferencesSearch.processReferences(
        project = parameters.project,
        configurations = listOf(configuration),
        documentUri = target.symbol.documentUri,
        caret = target.symbol.documentTextRange.startOffset,
        includeDeclaration = false,
    ) { cfg, file, range ->
        val usageType = cfg.descriptor.clientCustomization.findUsagesSupport.findUsageType(file, range)
            ?: LanguageServerUsageTypes.getReference()
        results.add(LanguageServerPsiUsage(file, range, false, usageType))
        // Returning true keeps the search going, so every reference gets collected.
        true
    }
    return results
}
