/*
 * Asks each server configuration that supports type definitions for the file for the locations at
 * an offset, and merges all answers into navigation targets. Each location is named by
 * ElementNameLambda, run on the target file's document at the range start. That start is converted
 * to an offset with the same server's position encoding.
 */
package dev.j_a.ide.lsp.features.typeDefinition

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.Project
import com.intellij.psi.*
import dev.ide.lsp.impl.NavigationTarget
import dev.j_a.ide.lsp.api.LanguageServerManager
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeatures
import dev.j_a.ide.lsp.api.features.definition.toDocumentUriRanges
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatures

internal object LanguageServerTypeDefinition {
    /** The type definitions, each named by the identifier at its place; null when no server serves the file. */
    fun findTypeDefinitions(project: Project, editor: Editor?, symbol: PsiElement, offset: Int): List<NavigationTarget>? {
        val file = symbol.containingFile.virtualFile
        // The editor's document is preferred, then the PSI document manager's. Without either, the
        // result is null rather than an empty list.
        val document = editor?.document ?: PsiDocumentManager.getInstance(project).getDocument(symbol.containingFile) ?: return null
        val configurations = LanguageServerManager.getInstance(project).findServerConfigurations {
            it.isSupported(file, ServerFeatures.TextDocument.typeDefinition, ClientFeatures.TextDocument.typeDefinition)
        }
        // Null lets callers tell "no server serves this file" apart from "servers found nothing",
        // which yields an empty list.
        if (configurations.isEmpty()) return null
        return runBlockingCancellable {
            configurations.flatMap { configuration ->
                val params = TypeDefinitionParamsLambda(file, configuration, document, offset)()
                // A null server answer counts as no locations, so one silent server does not drop
                // the others' results.
                configuration.sendRequestAsync { it.textDocumentService.typeDefinition(params) }?.toDocumentUriRanges().orEmpty().map { (uri, range) ->
                    val name = uri.findPsiFile(project)?.let { target ->
                        val targetDocument = PsiDocumentManager.getInstance(project).getDocument(target) ?: return@let null
                        ElementNameLambda(configuration, target, configuration.positionEncoding.positionToOffset(targetDocument, range.start), targetDocument)()
                    }
                    // When the target file or its document can't be found, the name falls back to
                    // an empty one and the target is still kept.
                    NavigationTarget(uri, range, name.orEmpty(), configuration.id)
                }
            }
        }
    }
}
