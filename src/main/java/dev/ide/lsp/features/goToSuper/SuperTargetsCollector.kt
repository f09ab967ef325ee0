/*
 * Finds, for each language server configuration, the element at the caret, asks that server for
 * its type hierarchy supertypes, and gathers the results as navigation targets. The PSI lookup,
 * the offset-to-position conversion and the wrapping of results each run in their own read action,
 * while the server request runs between them. Targets from all servers go into one list. A single
 * GotoData is built from that list, anchored on the first source element found.
 */
package dev.ide.lsp.features.goToSuper

import com.intellij.codeInsight.navigation.GotoTargetHandler.GotoData
import com.intellij.openapi.application.readAction
import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.psi.NamedLanguageServerFakePsiElement
import dev.j_a.ide.lsp.api.uri.DocumentUri
import org.eclipse.lsp4j.TypeHierarchyPrepareParams
import org.eclipse.lsp4j.TypeHierarchySupertypesParams

/**
 * Asks each language server for the supertypes of the element at [offset]
 * and turns them into navigation targets.
 */
internal class SuperTargetsCollector(
    private val configurations: Collection<LanguageServerConfiguration<*>>,
    private val psiFile: PsiFile,
    private val offset: Int,
    private val document: Document,
    private val file: VirtualFile,
    private val project: Project
) {
    suspend fun collect(): GotoData? {
        val collectedTargets = mutableListOf<PsiElement>()
        val sourceElements = mutableListOf<PsiElement>()
        for (config in configurations) {
            // When no element is found for this configuration, the configuration is skipped and
            // sends no request.
            val sourceElement = readAction {
                superElementAt(
                    config,
                    psiFile,
                    offset,
                    document
                )
            } ?: continue
            sourceElements.add(sourceElement)
            val params = readAction {
                // The element's start offset is converted with this configuration's own position
                // encoding, so each server gets a position in the units it expects.
                val position = config.positionEncoding.toPosition(
                    document,
                    sourceElement.textRange.startOffset
                )
                TypeHierarchyPrepareParams(
                    DocumentUri.of(file).asIdentifier(),
                    position
                )
            }
            // Each prepared item triggers its own supertypes request, and the answers are
            // flattened into one list; a null prepare answer makes the whole result null.
            val result = config.sendRequestAsync { server ->
                server.textDocumentService.prepareTypeHierarchy(params)?.flatMap { item ->
                    server.textDocumentService.typeHierarchySupertypes(
                        TypeHierarchySupertypesParams(
                            item
                        )
                    ) ?: emptyList()
                } ?: return@sendRequestAsync null
            }
            // Supertypes that cannot become a fake PSI element are dropped.
            readAction {
                result?.forEach { target ->
                    NamedLanguageServerFakePsiElement.of(
                        project,
                        config.positionEncoding,
                        DocumentUri.of(target.uri),
                        target.selectionRange
                    )?.let { collectedTargets.add(it) }
                }
            }
        }
        if (collectedTargets.isEmpty()) return null
        // This is the first configuration's source element, even when that server returned no
        // targets and the targets came from another one.
        val sourceElement = sourceElements.firstOrNull() ?: return null
        return GotoData(
            sourceElement,
            collectedTargets.toTypedArray(),
            emptyList()
        )
    }
}
