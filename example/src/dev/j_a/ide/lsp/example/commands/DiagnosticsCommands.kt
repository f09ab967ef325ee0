package dev.j_a.ide.lsp.example.commands

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.lang.annotation.*
import com.intellij.lang.annotation.Annotation
import com.intellij.openapi.application.readAction
import com.intellij.openapi.editor.Document
import com.intellij.openapi.ui.*
import dev.ide.lsp.features.diagnostics.ExternalLanguageServerDiagnosticsAnnotator
import dev.j_a.ide.lsp.example.*
import dev.j_a.ide.lsp.features.codeAction.LanguageServerPlaceholderIntention
import dev.j_a.ide.lsp.features.documentLink.*
import kotlinx.coroutines.*

/**
 * `diagnostics`: the annotations of the servers' diagnostics with their fixes (waits up to 20 s for pushed ones);
 * `apply-fix [n]`: applies fix n (default 0) of the diagnostic at the offset and prints the text;
 * `code-actions [n]`: the code actions at the offset; with n, applies action n and prints the text (`apply-edit [title]` picks by title);
 * `links`: the document links' ranges, targets and tooltips.
 */
internal val diagnosticsCommands: Map<String, Command> = mapOf(
    "diagnostics" to { context ->
        val annotations = diagnostics(context).ifEmpty { println("no diagnostics"); emptyList() }
        for (annotation in annotations) {
            println("${annotation.severity} ${span(context.document, annotation.range.startOffset, annotation.range.endOffset)}: ${annotation.message}")
            for (fix in annotation.fixes) println("  fix: ${fix.getText()}")
        }
    },
    "apply-fix" to { context ->
        val fix = diagnostics(context).firstOrNull { context.offset in it.range.startOffset..it.range.endOffset }
            ?.fixes?.getOrNull(context.args.firstOrNull()?.toInt() ?: 0)
        if (fix == null) println("no fix at ${span(context.document, context.offset)}") else {
            println("applying: ${fix.getText()}")
            withContext(Dispatchers.Default) { fix.invoke(context.project, context.editor, context.psiFile) }
            print(context.document.text)
        }
    },
    "code-actions" to { context -> codeActions(context) { context.args.firstOrNull()?.toInt() } },
    "links" to { context ->
        val (result, annotations) = annotate(context, DocumentLinkAnnotator::class.java)
        val data = result as DocumentLinkAnnotatorData?
        val document = context.document
        if (data == null || data.data.values.all { it.isEmpty() }) println("no links")
        for ((id, links) in data?.data.orEmpty()) for (link in links) {
            val range = id.find(context.project)!!.positionEncoding.rangeToTextRange(document, link.range)
            val tooltip = annotations.firstOrNull { it.range == range }?.tooltip?.let { " (tooltip: $it)" } ?: ""
            println("${id.descriptorId} ${span(document, range.startOffset, range.endOffset)} '${document.getText(range)}' -> ${link.target}$tooltip")
        }
    },
)

/** Lists the code actions at the caret through the registered intention, applies the one that [choose] picks and prints the text. */
internal suspend fun codeActions(context: ExampleContext, choose: (List<String>) -> Int?) {
    val intention = ep<IntentionAction>("intentionAction")
        .filterIsInstance<LanguageServerPlaceholderIntention>().single()
    if (!readAction { intention.isAvailable(context.project, context.editor, context.psiFile) }) return println("no server offers code actions for ${context.file.name}")
    val actions = intention.codeActionsAtCaret(context.project, context.psiFile, context.editor)
    if (actions.isEmpty()) println("no code actions at ${span(context.document, context.offset)}")
    val titles = actions.map { (_, action) -> if (action.isLeft) action.left.title else action.right.title }
    actions.forEachIndexed { i, (configuration, action) ->
        println("$i: ${titles[i]} (${if (action.isRight) action.right.kind else "command"}, ${configuration.id.descriptorId})")
    }
    val chosen = choose(titles)?.takeIf { it in actions.indices } ?: return
    Messages.setTestDialog(TestDialog { chosen })
    withContext(Dispatchers.Default) { intention.invoke(context.project, context.editor, context.psiFile) }
    print(context.document.text)
}

/** Runs the registered annotator of [type] as the editor does and gives its result and annotations. */
private suspend fun annotate(context: ExampleContext, type: Class<*>): Pair<Any?, List<Annotation>> {
    val annotator = ep<ExternalAnnotator<Any, Any>>("externalAnnotator").single { type.isInstance(it) }
    val info = readAction { annotator.collectInformation(context.psiFile, context.editor, false) }
    val result = withContext(Dispatchers.Default) { annotator.doAnnotate(info) }
    return result to AnnotationHolder().also { readAction { annotator.apply(context.psiFile, result, it) } }.annotations
}

/** Runs the diagnostics annotator until it shows something (pushed diagnostics come a while after the file opened). */
private suspend fun diagnostics(context: ExampleContext): List<Annotation> {
    val until = System.currentTimeMillis() + 20_000
    while (true) {
        val annotations = annotate(context, ExternalLanguageServerDiagnosticsAnnotator::class.java).second
        if (annotations.isNotEmpty() || System.currentTimeMillis() > until) return annotations
        delay(500)
    }
}

private fun span(document: Document, start: Int, end: Int = start): String = listOf(start, end).joinToString("-") { document.lineCol(it) }
