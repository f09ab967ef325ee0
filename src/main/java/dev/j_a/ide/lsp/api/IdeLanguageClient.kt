package dev.j_a.ide.lsp.api

import com.intellij.openapi.vfs.VirtualFile
import dev.j_a.ide.lsp.api.uri.DocumentUri
import dev.j_a.ide.lsp.lsp4j.IntWorkDoneSequence
import org.eclipse.lsp4j.jsonrpc.messages.Either

interface IdeLanguageClient {
    val workDoneSequence: IntWorkDoneSequence
    /** True when the document was opened at the server (`didOpen`) and not closed since. */
    fun isManaged(uri: DocumentUri): Boolean
    fun manage(file: VirtualFile): Boolean
    fun unmanage(uri: DocumentUri): Boolean
    fun cancelProgress(token: Either<String, Int>)
    fun noOp(tbd: Any?)
}
