package dev.ide.lsp.features.formatting

import com.intellij.formatting.service.AsyncDocumentFormattingService
import com.intellij.formatting.service.AsyncFormattingRequest
import com.intellij.openapi.progress.runBlockingCancellable
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import org.eclipse.lsp4j.jsonrpc.ResponseErrorException

/**
 * One run of the formatting service: answers the IDE's [AsyncFormattingRequest] with the server's
 * formatting. The request is the run's session until the run is cancelled.
 */
internal class FormattingProvider(
    request: AsyncFormattingRequest,
    private val configuration: LanguageServerConfiguration<*>,
) : AsyncDocumentFormattingService.FormattingTask {
    @Volatile
    private var request: AsyncFormattingRequest? = request

    fun session(): AsyncFormattingRequest? = request

    override fun run() {
        val context = request?.context ?: return
        val file = context.virtualFile ?: return
        try {
            runBlockingCancellable {
                FormattingLambda(this@FormattingProvider, configuration, file, context.containingFile.fileType, context.project)()
            }
        } catch (error: ResponseErrorException) {
            session()?.onError(configuration.descriptor.presentableName, error.responseError?.message ?: error.message.orEmpty())
        }
    }

    override fun cancel(): Boolean {
        request = null
        return true
    }
}
