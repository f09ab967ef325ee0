package dev.j_a.ide.lsp.features.documentLink

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import dev.j_a.ide.lsp.api.LanguageServerConfigurationId
import org.eclipse.lsp4j.DocumentLink
import org.eclipse.lsp4j.DocumentLinkParams
import org.eclipse.lsp4j.TextDocumentIdentifier
import org.eclipse.lsp4j.VersionedTextDocumentIdentifier

/** What [DocumentLinkAnnotator] collects in a read action: the file at one version and the servers to ask. */
class DocumentLinkAnnotatorInput(
    val project: Project,
    val documentIdentifier: VersionedTextDocumentIdentifier,
    val file: PsiFile,
    val virtualFile: VirtualFile,
    val serverIds: List<LanguageServerConfigurationId>,
)

/** The document links of one document version, per language server. */
class DocumentLinkAnnotatorData(
    val documentIdentifier: VersionedTextDocumentIdentifier,
    val data: Map<LanguageServerConfigurationId, List<DocumentLink>>,
)

/** Asks each server of [input] for the links of the document (`textDocument/documentLink`). */
suspend fun documentLinksFor(input: DocumentLinkAnnotatorInput, documentIdentifier: VersionedTextDocumentIdentifier): DocumentLinkAnnotatorData {
    val params = DocumentLinkParams(TextDocumentIdentifier(documentIdentifier.uri))
    val data = input.serverIds.mapNotNull { id ->
        val configuration = id.find(input.project) ?: return@mapNotNull null
        id to configuration.sendRequestAsync { server -> server.textDocumentService.documentLink(params) }.orEmpty()
    }.toMap()
    return DocumentLinkAnnotatorData(documentIdentifier, data)
}
