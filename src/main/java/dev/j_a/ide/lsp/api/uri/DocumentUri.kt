package dev.j_a.ide.lsp.api.uri

import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import org.eclipse.lsp4j.TextDocumentIdentifier
import org.eclipse.lsp4j.VersionedTextDocumentIdentifier
import java.io.File
import java.net.URI
import java.nio.file.Path
import java.nio.file.Paths

/** The URI of a document as the language server sees it (`file:///...`). Java sees it as its string. */
@JvmInline
value class DocumentUri(val value: String) {
    fun asIdentifier(): TextDocumentIdentifier = TextDocumentIdentifier(value)

    fun toPath(): Path? = if (value.startsWith("file:")) Paths.get(URI(value)) else null

    fun findFile(): VirtualFile? = VirtualFileManager.getInstance().findFileByUrl(value)

    fun findDocument(project: Project): Document? = findFile()?.let { FileDocumentManager.getInstance().getDocument(it) }

    fun findPsiFile(project: Project): PsiFile? = findFile()?.let { PsiManager.getInstance(project).findFile(it) }

    override fun toString(): String = value

    companion object {
        /** The version sent to the server for a document: its modification stamp. */
        fun lspVersionOf(document: Document): Int = document.modificationStamp.toInt()

        @JvmName("of_qvOyLRE")
        fun of(file: VirtualFile): DocumentUri = ofLocalPath(file.path)

        /** The URI of a PSI file's virtual file. */
        fun of(file: PsiFile): DocumentUri? = of(file.virtualFile)

        /** Normalizes a URI string as the server sends it (e.g. `file:///C%3A/..` or `file:/..`). */
        fun of(uri: String): DocumentUri {
            val parsed = runCatching { URI(uri) }.getOrNull()
            if (parsed == null || parsed.scheme != "file") return DocumentUri(uri)
            return ofLocalPath(File(parsed).path)
        }

        fun ofLocalPath(path: String): DocumentUri = DocumentUri(File(path).toURI().toString().let {
            // File.toURI gives "file:/path"; LSP servers expect "file:///path", and no trailing slash for folders
            "file://" + it.removePrefix("file:").removeSuffix("/").ifEmpty { "/" }
        })

        fun versioned(file: VirtualFile, document: Document): VersionedTextDocumentIdentifier =
            VersionedTextDocumentIdentifier(of(file).value, lspVersionOf(document))

        fun versioned(file: VirtualFile): VersionedTextDocumentIdentifier? =
            FileDocumentManager.getInstance().getDocument(file)?.let { versioned(file, it) }
    }
}
