package dev.j_a.ide.lsp.api.uri

import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.*
import com.intellij.psi.*
import org.eclipse.lsp4j.*
import java.io.File
import java.net.URI
import java.nio.file.*

@JvmInline
value class DocumentUri(val value: String) {
    fun asIdentifier() = TextDocumentIdentifier(value)
    // Null for any scheme other than `file:`.
    fun toPath(): Path? = if (value.startsWith("file:")) Paths.get(URI(value)) else null
    fun findFile(): VirtualFile? = VirtualFileManager.getInstance().findFileByUrl(value)
    fun findDocument(project: Project): Document? = findFile()?.let { FileDocumentManager.getInstance().getDocument(it) }
    fun findPsiFile(project: Project): PsiFile? = findFile()?.let { PsiManager.getInstance(project).findFile(it) }
    override fun toString() = value

    companion object {
        /**
         * The document's modification stamp, converted to Int, serves as the LSP version.
         */
        fun lspVersionOf(document: Document): Int = document.modificationStamp.toInt()

        @JvmName("of_qvOyLRE")
        fun of(file: VirtualFile): DocumentUri = ofLocalPath(file.path)

        fun of(file: PsiFile): DocumentUri? = of(file.virtualFile)

        /** Normalizes a URI string as the server sends it (e.g. `file:///C%3A/..` or `file:/..`). */
        fun of(uri: String): DocumentUri {
            val parsed = runCatching { URI(uri) }.getOrNull()
            // Strings that fail to parse, or have another scheme, are kept unchanged.
            return if (parsed?.scheme == "file") ofLocalPath(File(parsed).path) else DocumentUri(uri)
        }

        /** `file:///path`, without a trailing slash for folders. */
        fun ofLocalPath(path: String) = DocumentUri("file://" + File(path).toURI().toString().removePrefix("file:").removeSuffix("/").ifEmpty { "/" })

        fun versioned(file: VirtualFile, document: Document) = VersionedTextDocumentIdentifier(of(file).value, lspVersionOf(document))

        /**
         * Null when the file has no document.
         */
        fun versioned(file: VirtualFile): VersionedTextDocumentIdentifier? =
            FileDocumentManager.getInstance().getDocument(file)?.let { versioned(file, it) }
    }
}
