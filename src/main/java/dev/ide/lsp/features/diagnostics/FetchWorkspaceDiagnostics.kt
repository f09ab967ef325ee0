/*
 * Sends one workspace-wide pull-diagnostics request to a language server, passing along the
 * previous result ids given at construction.
 */
package dev.ide.lsp.features.diagnostics

import dev.j_a.ide.lsp.kotlin.services.SuspendingLanguageServer

import org.eclipse.lsp4j.PreviousResultId
import org.eclipse.lsp4j.WorkspaceDiagnosticParams
import org.eclipse.lsp4j.WorkspaceDiagnosticReport
import org.eclipse.lsp4j.services.LanguageServer

/**
 * Requests the workspace diagnostics of a server, passing the previous result ids.
 */
internal class FetchWorkspaceDiagnostics(
  private val previousResultIds: List<PreviousResultId>,
) {
  /**
   * Every call reuses the id list held since construction, and the server's report is returned
   * without changes.
   */
  suspend operator fun invoke(server: SuspendingLanguageServer<out LanguageServer>): WorkspaceDiagnosticReport =
    server.workspaceService.diagnostic(WorkspaceDiagnosticParams(previousResultIds))
}
