/*
 * Points at a range in a server's document and opens an editor there. The LSP position becomes an
 * offset through the position encoding of the configuration the target came from.
 */
package dev.ide.lsp.impl

import com.intellij.openapi.fileEditor.*
import com.intellij.openapi.project.Project
import com.intellij.platform.backend.presentation.TargetPresentation
import dev.j_a.ide.lsp.api.LanguageServerConfigurationId
import dev.j_a.ide.lsp.api.uri.DocumentUri
import org.eclipse.lsp4j.Range

class NavigationTarget(
    private val uri: DocumentUri,
    private val range: Range,
    private val name: String,
    private val configurationId: LanguageServerConfigurationId,
) {
    fun uri() = uri
    fun range() = range
    fun name() = name
    fun configurationId() = configurationId

    fun presentation(project: Project): TargetPresentation =
        TargetPresentation.builder(name.ifEmpty { uri.value.substringAfterLast('/') }).presentation()

    fun navigate(project: Project, requestFocus: Boolean) {
        // Returns without navigating if the file, its document or the server configuration can't
        // be found.
        val file = uri.findFile() ?: return
        val document = FileDocumentManager.getInstance().getDocument(file) ?: return
        val encoding = configurationId.find(project)?.positionEncoding ?: return
        OpenFileDescriptor(project, file, encoding.positionToOffset(document, range.start)).navigate(requestFocus)
    }
}
