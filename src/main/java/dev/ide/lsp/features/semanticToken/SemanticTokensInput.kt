package dev.ide.lsp.features.semanticToken

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import org.eclipse.lsp4j.VersionedTextDocumentIdentifier

/** What the annotator collected for a file: the document version the tokens are loaded for. */
class SemanticTokensInput(
    val documentIdentifier: VersionedTextDocumentIdentifier,
    val project: Project,
    val file: VirtualFile,
    val psiFile: PsiFile,
)
