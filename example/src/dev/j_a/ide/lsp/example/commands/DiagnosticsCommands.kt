package dev.j_a.ide.lsp.example.commands

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.lang.annotation.AnnotationHolder
import com.intellij.lang.annotation.ExternalAnnotator
import com.intellij.openapi.application.readAction
import com.intellij.openapi.editor.Document
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.ui.TestDialog
import dev.ide.lsp.features.diagnostics.ExternalLanguageServerDiagnosticsAnnotator
import dev.j_a.ide.lsp.example.Command
import dev.j_a.ide.lsp.example.ExampleContext
import dev.j_a.ide.lsp.features.codeAction.LanguageServerPlaceholderIntention
import dev.j_a.ide.lsp.features.documentLink.DocumentLinkAnnotator
import dev.j_a.ide.lsp.features.documentLink.DocumentLinkAnnotatorData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * `diagnostics`: the annotations of the servers' diagnostics with their fixes (waits up to 20 s for pushed ones);
 * `apply-fix [n]`: applies fix n (default 0) of the diagnostic at the offset and prints the text;
 * `code-actions [n]`: the code actions at the offset; with n, applies action n and prints the text;
 * `links`: the document links' ranges, targets and tooltips.
 */
internal val diagnosticsCommands: Map<String, Command> = mapOf(
    "diagnostics" to { context ->
        val holder = diagnostics(context)
        if (holder.annotations.isEmpty()) println("no diagnostics")
        for (annotation in holder.annotations) {
            println("${annotation.severity} ${span(context.document, annotation.range.startOffset, annotation.range.endOffset)}: ${annotation.message}")
            for (fix in annotation.fixes) println("  fix: ${fix.getText()}")
        }
    },
    "apply-fix" to { context ->
        val annotation = diagnostics(context).annotations
            .firstOrNull { context.offset in it.range.startOffset..it.range.endOffset }
        val fix = annotation?.fixes?.getOrNull(context.args.firstOrNull()?.toInt() ?: 0)
        if (fix == null) {
            println("no fix at ${span(context.document, context.offset, context.offset)}")
        } else {
            println("applying: ${fix.getText()}")
            withContext(Dispatchers.Default) { fix.invoke(context.project, context.editor, context.psiFile) }
            print(context.document.text)
        }
    },
    "code-actions" to { context ->
        val intention = ExtensionPointName.create<IntentionAction>("com.intellij.intentionAction").extensionList
            .filterIsInstance<LanguageServerPlaceholderIntention>().single()
        if (!readAction { intention.isAvailable(context.project, context.editor, context.psiFile) }) {
            println("no server offers code actions for ${context.file.name}")
        } else {
            val actions = intention.codeActionsAtCaret(context.project, context.psiFile, context.editor)
            if (actions.isEmpty()) println("no code actions at ${span(context.document, context.offset, context.offset)}")
            actions.forEachIndexed { i, (configuration, action) ->
                val kind = if (action.isRight) action.right.kind else "command"
                println("$i: ${if (action.isLeft) action.left.title else action.right.title} ($kind, ${configuration.id.descriptorId})")
            }
            val chosen = context.args.firstOrNull()?.toInt()
            if (chosen != null) {
                Messages.setTestDialog(TestDialog { chosen })
                withContext(Dispatchers.Default) { intention.invoke(context.project, context.editor, context.psiFile) }
                print(context.document.text)
            }
        }
    },
    "links" to { context ->
        val annotator = annotator<DocumentLinkAnnotator>()
        val info = readAction { annotator.collectInformation(context.psiFile, context.editor, false) }
        val data: DocumentLinkAnnotatorData? = withContext(Dispatchers.Default) { annotator.doAnnotate(info) }
        val holder = AnnotationHolder()
        readAction { annotator.apply(context.psiFile, data, holder) }
        val document = context.document
        if (data == null || data.data.values.all { it.isEmpty() }) println("no links")
        for ((id, links) in data?.data.orEmpty()) for (link in links) {
            val range = id.find(context.project)!!.positionEncoding.rangeToTextRange(document, link.range)
            val tooltip = holder.annotations.firstOrNull { it.range == range }?.tooltip
            println("${id.descriptorId} ${span(document, range.startOffset, range.endOffset)} '${document.getText(range)}' -> ${link.target}" +
                (tooltip?.let { " (tooltip: $it)" } ?: ""))
        }
    },
)

private inline fun <reified T : ExternalAnnotator<*, *>> annotator(): T =
    ExtensionPointName.create<ExternalAnnotator<*, *>>("com.intellij.externalAnnotator").extensionList.filterIsInstance<T>().single()

/** Runs the diagnostics annotator until it shows something (pushed diagnostics come a while after the file opened). */
private suspend fun diagnostics(context: ExampleContext): AnnotationHolder {
    val annotator = annotator<ExternalLanguageServerDiagnosticsAnnotator>()
    val until = System.currentTimeMillis() + 20_000
    while (true) {
        val info = readAction { annotator.collectInformation(context.psiFile, context.editor, false) }
        val result = withContext(Dispatchers.Default) { annotator.doAnnotate(info) }
        val holder = AnnotationHolder()
        readAction { annotator.apply(context.psiFile, result, holder) }
        if (holder.annotations.isNotEmpty() || System.currentTimeMillis() > until) return holder
        delay(500)
    }
}

private fun span(document: Document, start: Int, end: Int): String {
    fun place(offset: Int): String {
        val line = document.getLineNumber(offset)
        return "${line + 1}:${offset - document.getLineStartOffset(line) + 1}"
    }
    return place(start) + "-" + place(end)
}
