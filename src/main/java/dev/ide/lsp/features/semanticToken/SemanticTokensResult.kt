package dev.ide.lsp.features.semanticToken

import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import org.eclipse.lsp4j.VersionedTextDocumentIdentifier

/** What the annotator collected for a file: the document version the tokens are loaded for. */
class SemanticTokensInput(val documentIdentifier: VersionedTextDocumentIdentifier, val project: Project, val file: VirtualFile, val psiFile: PsiFile)

data class SemanticToken(val range: TextRange, val type: String, val modifiers: List<String>, val textAttributes: TextAttributesKey?)

/** The decoded tokens of a document version; [loadedByDelta] tells that they came as edits of the previous result. */
class SemanticTokensResult(val documentIdentifier: VersionedTextDocumentIdentifier, val tokens: List<SemanticToken>, val loadedByDelta: Boolean)
