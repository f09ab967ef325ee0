package dev.j_a.ide.lsp.api

import com.intellij.openapi.vfs.VirtualFile
import dev.j_a.ide.lsp.api.uri.DocumentUri
import dev.j_a.ide.lsp.lsp4j.IntWorkDoneSequence
import org.eclipse.lsp4j.jsonrpc.messages.Either

/** What the IDE keeps per server on the client side: the documents opened at the server and progress. */
interface IdeLanguageClient {
    val workDoneSequence: IntWorkDoneSequence

    /** True when the document was opened at the server (`didOpen`) and not closed since. */
    fun isManaged(uri: DocumentUri): Boolean

    fun manage(file: VirtualFile): Boolean

    fun unmanage(uri: DocumentUri): Boolean

    /** The user cancelled the progress of [token]. */
    fun cancelProgress(token: Either<String, Int>)

    fun noOp(tbd: Any?)
}
