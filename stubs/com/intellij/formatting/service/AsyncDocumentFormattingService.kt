// Stand-in for the IntelliJ Platform: a formatting service whose task formats the text away from the event thread.
package com.intellij.formatting.service

import com.intellij.formatting.FormattingContext
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.command.CommandProcessor
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFile
import com.intellij.application.options.CodeStyle
import java.util.concurrent.TimeUnit

interface AsyncFormattingRequest {
    val documentText: String
    val formattingRanges: List<TextRange>
    val context: FormattingContext
    fun onTextReady(updatedText: String?)
    fun onError(title: String, message: String)
}

abstract class AsyncDocumentFormattingService : FormattingService {
    interface FormattingTask : Runnable {
        fun cancel(): Boolean
    }

    protected abstract fun createFormattingTask(request: AsyncFormattingRequest): FormattingTask?

    /** Runs the task on a pooled thread; the text it reports replaces the document's in one command. */
    override fun formatRanges(file: PsiFile, ranges: Collection<TextRange>) {
        val project = file.project
        val document = PsiDocumentManager.getInstance(project).getDocument(file) ?: return
        var result: String? = null
        var error: String? = null
        val request = object : AsyncFormattingRequest {
            override val documentText: String = document.text
            override val formattingRanges: List<TextRange> = ranges.toList()
            override val context = FormattingContext(project, file, CodeStyle.getSettings(file))
            override fun onTextReady(updatedText: String?) { result = updatedText }
            override fun onError(title: String, message: String) { error = "$title: $message" }
        }
        val task = createFormattingTask(request) ?: return
        val stamp = document.modificationStamp
        try {
            ApplicationManager.getApplication().executeOnPooledThread(task).get(TIMEOUT_SECONDS, TimeUnit.SECONDS)
        } catch (e: java.util.concurrent.TimeoutException) {
            task.cancel()
            throw e
        }
        error?.let { throw IllegalStateException(it) }
        val text = result ?: return
        if (text == request.documentText || document.modificationStamp != stamp) return
        CommandProcessor.getInstance().executeCommand(project, { runWriteAction { document.setText(text) } }, "Reformat", null, document)
    }

    private companion object {
        const val TIMEOUT_SECONDS = 30L
    }
}
