package dev.ide.lsp.features.diagnostics

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

/**
 * Collects the diagnostics of all language servers for a file and loads their code actions.
 * Servers without a known configuration are skipped.
 */
internal class LoadAnnotatorDiagnostics(
  private val project: Project,
  private val file: VirtualFile,
  private val data: AnnotatorInputData,
  private val annotator: ExternalLanguageServerDiagnosticsAnnotator,
) {
  suspend operator fun invoke(): AnnotatorDiagnostics {
    val diagnosticsById = LanguageServerDiagnosticService.getInstance(project).diagnostics(file)
    val annotatorDiagnostics = diagnosticsById
      .mapNotNull { (id, diagnostics) ->
        val configuration = id.find(project)
          ?: return@mapNotNull null
        id to annotator.loadDiagnosticsCodeActions(
          project,
          configuration,
          file,
          data.documentIdentifier,
          diagnostics,
        )
      }
      .toMap()
    return AnnotatorDiagnostics(data.documentIdentifier, annotatorDiagnostics)
  }
}
