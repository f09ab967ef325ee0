/*
 * Formats documents through the first server that supports formatting for a file. The service
 * creates a FormattingProvider for each request, and the provider's run blocks until formatting
 * ends. The helper classes here read the indent and whitespace settings, resolve the range to
 * format, and apply the server's edits to the request's text. Cancelling clears the provider's
 * request, and every step that reads the request through session() stops once it is null. Server
 * response errors are reported to the request under the server's name.
 */
package dev.ide.lsp.features.formatting

import com.intellij.formatting.service.*
import com.intellij.openapi.application.readAction
import com.intellij.openapi.editor.ex.EditorSettingsExternalizable
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.*
import dev.j_a.ide.lsp.api.*
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeatures
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatures
import dev.j_a.ide.lsp.api.uri.DocumentUri
import dev.j_a.ide.lsp.positionEncoding.*
import kotlinx.coroutines.*
import org.eclipse.lsp4j.*
import org.eclipse.lsp4j.jsonrpc.ResponseErrorException

/** The IDE's formatting service for files whose server formats documents. */
internal class LanguageServerFormattingService : AsyncDocumentFormattingService() {
    /**
     * Fragment formatting is offered, so a request may carry ranges smaller than the file.
     */
    override fun getFeatures() = setOf(FormattingService.Feature.FORMAT_FRAGMENTS)

    override fun canFormat(file: PsiFile) = file.virtualFile?.let { configuration(file.project, it) } != null

    /**
     * Returns no task, so nothing is formatted, when the context has no virtual file or no server
     * supports formatting for it.
     */
    override fun createFormattingTask(request: AsyncFormattingRequest): FormattingTask? =
        request.context.let { FormattingProvider(request, configuration(it.project, it.virtualFile ?: return null) ?: return null) }

    private fun configuration(project: Project, file: VirtualFile) = LanguageServerManager.getInstance(project)
        .findServerConfigurations { it.isSupported(file, ServerFeatures.TextDocument.formatting, ClientFeatures.TextDocument.formatting) }
        .firstOrNull()
}

/** One formatting run; the request is its session until the run is cancelled. */
internal class FormattingProvider(
    @Volatile private var request: AsyncFormattingRequest?,
    private val configuration: LanguageServerConfiguration<*>,
) : AsyncDocumentFormattingService.FormattingTask {
    /**
     * Null once the run was cancelled; each step checks it before using the request.
     */
    fun session() = request

    override fun run() {
        val context = request?.context ?: return
        val file = context.virtualFile ?: return
        try {
            // Blocks the formatting thread, but stays cancellable.
            runBlockingCancellable { FormattingLambda(this@FormattingProvider, configuration, file, context.containingFile.fileType, context.project)() }
        } catch (error: ResponseErrorException) {
            // Uses the response error's message, or else the exception's message; when the session
            // is already gone, the error is dropped.
            session()?.onError(configuration.descriptor.presentableName, error.responseError?.message ?: error.message.orEmpty())
        }
    }

    override fun cancel(): Boolean {
        // Dropping the request makes later session() calls return null, so pending steps skip
        // their work.
        request = null
        return true
    }
}

/**
 * Plain values, read once from the settings and passed on unchanged.
 */
internal class EditorSettings(
    private val uri: DocumentUri, private val tabSize: Int, private val useTabs: Boolean,
    private val trimTrailingWhitespace: Boolean, private val trimFinalNewlines: Boolean, private val insertFinalNewline: Boolean,
) {
    fun documentIdentifier() = uri.asIdentifier()
    fun tabSize() = tabSize
    fun useTabs() = useTabs
    fun trimTrailingWhitespace() = trimTrailingWhitespace
    fun trimFinalNewlines() = trimFinalNewlines
    fun insertFinalNewline() = insertFinalNewline
}

/** The request's code style (tabs) and the editor's whitespace settings. */
internal class ReadEditorSettingsAction(private val file: VirtualFile, private val provider: FormattingProvider, private val fileType: FileType) :
    () -> EditorSettings {
    override fun invoke(): EditorSettings {
        // Without a session there is no code style, so the defaults are a tab size of 4 and
        // spaces.
        val codeStyle = provider.session()?.context?.codeStyleSettings
        val editorSettings = EditorSettingsExternalizable.getInstance()
        // Trailing spaces count as trimmed only when the editor strips them in the whole file, not
        // only on changed lines.
        return EditorSettings(
            DocumentUri.of(file), codeStyle?.getTabSize(fileType) ?: 4, codeStyle?.useTabCharacter(fileType) ?: false,
            editorSettings.stripTrailingSpaces == EditorSettingsExternalizable.STRIP_TRAILING_SPACES_WHOLE,
            editorSettings.isRemoveTrailingBlankLines, editorSettings.isEnsureNewLineAtEOF,
        )
    }
}

/** The request's range in the server's encoding; null for the whole document (`textDocument/formatting`). */
internal class ResolveFormattingRangeAction(
    private val project: Project, private val provider: FormattingProvider, private val configuration: LanguageServerConfiguration<*>,
) : () -> Range? {
    override fun invoke(): Range? {
        val request = provider.session() ?: return null
        val document = PsiDocumentManager.getInstance(project).getDocument(request.context.containingFile) ?: return null
        // A request without ranges formats the whole document.
        val ranges = request.formattingRanges.ifEmpty { return null }
        // Several ranges merge into one span, so text between them is formatted too: ranges 10..20
        // and 50..60 become 10..60.
        val range = TextRange(ranges.minOf { it.startOffset }, ranges.maxOf { it.endOffset })
        // A span from 0 to the end covers the document, so the whole-document request is used
        // instead; in a 100-character document the range 0..100 gives null.
        return if (range.startOffset == 0 && range.endOffset >= document.textLength) null
        else configuration.positionEncoding.toLspRange(document, range)
    }
}

/** Sends the formatting request in [invoke]'s scope and hands the formatted text to the provider's session. */
internal class ApplyFormattingLambda(
    private val provider: FormattingProvider, private val configuration: LanguageServerConfiguration<*>, private val range: Range?,
    private val settings: EditorSettings, private val options: FormattingOptions, private val project: Project,
) {
    operator fun invoke(scope: CoroutineScope) {
        scope.launch {
            // A null reply and any null entries both count as no edits.
            val edits = configuration.sendRequestAsync { FormatRequestLambda(range, settings, options)(it) }?.filterNotNull().orEmpty()
            // A cancelled run hands its result nowhere.
            val request = provider.session() ?: return@launch
            request.onTextReady(readAction {
                val document = PsiDocumentManager.getInstance(project).getDocument(request.context.containingFile) ?: return@readAction null
                // Without a document, null is handed to the request. Edits are applied from the
                // end to the start: edits A at 5, B at 5 and C at 2 reverse to C, B, A and sort to
                // B, A, C. That leaves A's text before B's, in the order the server listed them.
                val text = StringBuilder(request.documentText)
                // From the end to the start (a stable sort); of edits at one offset the later goes first.
                edits.map { configuration.positionEncoding.rangeToTextRange(document, it.range) to it.newText }.asReversed()
                    .sortedByDescending { it.first.startOffset }.forEach { (range, newText) -> text.replace(range.startOffset, range.endOffset, newText) }
                text.toString()
            })
        }
    }
}
