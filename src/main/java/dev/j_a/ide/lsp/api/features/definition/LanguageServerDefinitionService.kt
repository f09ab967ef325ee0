package dev.j_a.ide.lsp.api.features.definition

import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.uri.DocumentUri
import org.eclipse.lsp4j.*

abstract class LanguageServerDefinitionService {
    /** The definitions of the symbol at [position], null without an answer; with [excludeSource], without [sourceRange] itself. */
    abstract suspend fun loadDefinitionRanges(
        project: Project, configuration: LanguageServerConfiguration<*>, documentUri: DocumentUri,
        position: Position, sourceRange: Range, excludeSource: Boolean,
    ): List<DocumentUriRange>?

    companion object {
        fun getInstance(): LanguageServerDefinitionService = service()
    }
}
