package dev.j_a.ide.lsp.api.features.definition

import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.uri.DocumentUri
import org.eclipse.lsp4j.Position
import org.eclipse.lsp4j.Range

/** Resolves definitions through `textDocument/definition`. */
abstract class LanguageServerDefinitionService {
    /**
     * Ranges of the definitions of the symbol at [position] of [documentUri], or null when the server gave no answer.
     * With [excludeSource], a definition that is [sourceRange] itself is left out.
     */
    abstract suspend fun loadDefinitionRanges(
        project: Project,
        configuration: LanguageServerConfiguration<*>,
        documentUri: DocumentUri,
        position: Position,
        sourceRange: Range,
        excludeSource: Boolean,
    ): List<DocumentUriRange>?

    companion object {
        fun getInstance(): LanguageServerDefinitionService = service()
    }
}
