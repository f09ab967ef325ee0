package dev.ide.lsp.features.diagnostics

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import dev.j_a.ide.lsp.api.LanguageServerConfigurationId
import org.eclipse.lsp4j.*
import org.eclipse.lsp4j.jsonrpc.messages.Either

/** What [ExternalLanguageServerDiagnosticsAnnotator] collects in a read action: the file at one document version. */
class AnnotatorInputData(val project: Project, val file: VirtualFile, val documentIdentifier: VersionedTextDocumentIdentifier)

/** A diagnostic with the code actions that its server offers for it. */
class DiagnosticWithActions(val diagnostic: Diagnostic, val codeActions: List<Either<Command, CodeAction>>)

/** The diagnostics of one document version, per language server. */
class AnnotatorDiagnostics(
    val documentIdentifier: VersionedTextDocumentIdentifier,
    val diagnostics: Map<LanguageServerConfigurationId, List<DiagnosticWithActions>>,
)

/** The result id of the last pulled diagnostics report, sent with the next pull. */
fun interface PreviousResultSource {
    fun previousResultId(): String?
}
