// Stand-in for the IntelliJ Platform: formatting services (`com.intellij.formattingService`); the async one formats off the event thread.
package com.intellij.formatting.service

import com.intellij.application.options.CodeStyle
import com.intellij.formatting.FormattingContext
import com.intellij.openapi.application.*
import com.intellij.openapi.command.CommandProcessor
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.util.TextRange
import com.intellij.psi.*
import java.util.concurrent.*

interface FormattingService {
    enum class Feature { FORMAT_FRAGMENTS }

    fun getFeatures(): Set<Feature>
    fun canFormat(file: PsiFile): Boolean
    fun formatRanges(file: PsiFile, ranges: Collection<TextRange>)

    companion object {
        val EP_NAME = ExtensionPointName.create<FormattingService>("com.intellij.formattingService")
    }
}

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

    override fun formatRanges(file: PsiFile, ranges: Collection<TextRange>) {
        val document = PsiDocumentManager.getInstance(file.project).getDocument(file) ?: return
        var result: String? = null
        var error: String? = null
        val request = object : AsyncFormattingRequest {
            override val documentText = document.text
            override val formattingRanges = ranges.toList()
            override val context = FormattingContext(file.project, file, CodeStyle.getSettings(file))
            override fun onTextReady(updatedText: String?) { result = updatedText }
            override fun onError(title: String, message: String) { error = "$title: $message" }
        }
        val task = createFormattingTask(request) ?: return
        val stamp = document.modificationStamp
        try {
            // Blocks the caller for up to 30 seconds until the task ends. IntelliJ runs the task
            // in the background and applies the text later.
            ApplicationManager.getApplication().executeOnPooledThread(task).get(30, TimeUnit.SECONDS)
        } catch (e: TimeoutException) {
            task.cancel()
            throw e
        }
        // Errors are thrown here. IntelliJ shows the title and message from onError as a
        // notification.
        error?.let { throw IllegalStateException(it) }
        val text = result ?: return
        if (text != request.documentText && document.modificationStamp == stamp)
            CommandProcessor.getInstance().executeCommand(file.project, { runWriteAction { document.setText(text) } }, "Reformat", null, document)
    }
}
