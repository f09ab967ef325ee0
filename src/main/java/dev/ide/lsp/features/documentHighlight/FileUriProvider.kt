/*
 * Wraps a virtual file as a function that builds its document URI through DocumentUri.of on every
 * call.
 */
package dev.ide.lsp.features.documentHighlight

import com.intellij.openapi.vfs.VirtualFile
import dev.j_a.ide.lsp.api.uri.DocumentUri

/** Document URI of the given file. */
internal class FileUriProvider(private val file: VirtualFile) : () -> DocumentUri {
    fun toDocumentUri(): DocumentUri = DocumentUri.of(file)

    override fun invoke(): DocumentUri = toDocumentUri()
}
