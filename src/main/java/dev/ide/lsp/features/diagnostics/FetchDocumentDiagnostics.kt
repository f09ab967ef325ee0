package dev.ide.lsp.features.diagnostics

import dev.j_a.ide.lsp.kotlin.services.SuspendingLanguageServer

import org.eclipse.lsp4j.DocumentDiagnosticParams
import org.eclipse.lsp4j.DocumentDiagnosticReport
import org.eclipse.lsp4j.VersionedTextDocumentIdentifier
import org.eclipse.lsp4j.services.LanguageServer

/**
 * Requests the pull diagnostics of a single document, passing the previous result id if there is one.
 */
internal class FetchDocumentDiagnostics(
  private val identifier: VersionedTextDocumentIdentifier,
  private val previousResult: PreviousResultSource?,
) {
  suspend operator fun invoke(server: SuspendingLanguageServer<out LanguageServer>): DocumentDiagnosticReport =
    server.textDocumentService.diagnostic(
      DocumentDiagnosticParams(identifier).apply {
        previousResultId = previousResult?.previousResultId()
      },
    )
}
