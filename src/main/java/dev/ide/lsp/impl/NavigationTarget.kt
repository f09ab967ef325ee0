package dev.ide.lsp.impl

import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.Project
import com.intellij.platform.backend.presentation.TargetPresentation
import dev.j_a.ide.lsp.api.LanguageServerConfigurationId
import dev.j_a.ide.lsp.api.uri.DocumentUri
import org.eclipse.lsp4j.Range

/** A place that a server pointed to ([range] of the document at [uri]), named [name], from the server [configurationId]. */
class NavigationTarget(
    private val uri: DocumentUri,
    private val range: Range,
    private val name: String,
    private val configurationId: LanguageServerConfigurationId,
) {
    fun uri(): DocumentUri = uri
    fun range(): Range = range
    fun name(): String = name
    fun configurationId(): LanguageServerConfigurationId = configurationId

    fun presentation(project: Project): TargetPresentation =
        TargetPresentation.builder(name.ifEmpty { uri.value.substringAfterLast('/') }).presentation()

    /** Opens the document at the range's start, converted with the server's position encoding. */
    fun navigate(project: Project, requestFocus: Boolean) {
        val file = uri.findFile() ?: return
        val document = FileDocumentManager.getInstance().getDocument(file) ?: return
        val encoding = configurationId.find(project)?.positionEncoding ?: return
        OpenFileDescriptor(project, file, encoding.positionToOffset(document, range.start)).navigate(requestFocus)
    }

    override fun toString(): String = "$name at $uri:${range.start.line + 1}:${range.start.character + 1}"
}
