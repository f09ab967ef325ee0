package dev.j_a.ide.lsp.features.documentLink

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import dev.j_a.ide.lsp.api.LanguageServerConfigurationId
import org.eclipse.lsp4j.*

/** What [DocumentLinkAnnotator] collects in a read action: the file at one version and the servers to ask. */
class DocumentLinkAnnotatorInput(
    val project: Project,
    val documentIdentifier: VersionedTextDocumentIdentifier,
    val file: PsiFile,
    val virtualFile: VirtualFile,
    val serverIds: List<LanguageServerConfigurationId>,
)

/** The document links of one document version, per language server. */
class DocumentLinkAnnotatorData(val documentIdentifier: VersionedTextDocumentIdentifier, val data: Map<LanguageServerConfigurationId, List<DocumentLink>>)

/** Asks each server of [input] for the links of the document (`textDocument/documentLink`). */
suspend fun documentLinksFor(input: DocumentLinkAnnotatorInput, documentIdentifier: VersionedTextDocumentIdentifier): DocumentLinkAnnotatorData {
    val params = DocumentLinkParams(TextDocumentIdentifier(documentIdentifier.uri))
    return DocumentLinkAnnotatorData(documentIdentifier, input.serverIds.mapNotNull { id ->
        id.find(input.project)?.let { id to it.sendRequestAsync { server -> server.textDocumentService.documentLink(params) }.orEmpty() }
    }.toMap())
}
