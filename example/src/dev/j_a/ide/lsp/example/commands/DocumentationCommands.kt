package dev.j_a.ide.lsp.example.commands

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.completion.PrefixMatcher
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.template.impl.TemplateManagerImpl
import com.intellij.openapi.application.readAction
import com.intellij.openapi.command.writeCommandAction
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.platform.backend.documentation.DocumentationResult
import com.intellij.platform.backend.documentation.DocumentationTarget
import com.intellij.platform.backend.documentation.DocumentationTargetProvider
import com.intellij.platform.backend.documentation.LookupElementDocumentationTargetProvider
import dev.ide.lsp.features.completion.LanguageServerDocumentationSymbol
import dev.j_a.ide.lsp.example.Command
import dev.j_a.ide.lsp.example.ExampleContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.eclipse.lsp4j.InsertTextFormat

/**
 * `hover`: the HTML documentation at the offset; `completion [label]`: the completion items at the offset and
 * the documentation of the item [label] (default: the first); `complete-snippet [label]`: accepts the snippet item
 * [label] (default: the first snippet), prints the text and its tab stops in order.
 */
internal val documentationCommands: Map<String, Command> = mapOf(
    "hover" to { context ->
        val targets = ExtensionPointName.create<DocumentationTargetProvider>("com.intellij.platform.backend.documentation.targetProvider")
            .extensionList.flatMap { readAction { it.documentationTargets(context.psiFile, context.offset) } }
        if (targets.isEmpty()) println("no documentation target at ${context.offset}")
        for (target in targets) println(documentation(target) ?: "no documentation")
    },
    "completion" to { context ->
        val items = complete(context)
        for ((item, prefix) in items) println("${item.presentableText}${item.typeText?.let { "  : $it" } ?: ""}  [prefix '$prefix']")
        val chosen = items.firstOrNull { context.args.isEmpty() || it.first.presentableText == context.args[0] }?.first
        if (chosen != null) {
            val target = ExtensionPointName.create<LookupElementDocumentationTargetProvider>("com.intellij.platform.backend.documentation.lookupElementTargetProvider")
                .extensionList.firstNotNullOfOrNull { it.documentationTarget(context.psiFile, chosen, context.offset) }
            println("documentation of ${chosen.presentableText}: ${target?.let { documentation(it) }}")
        }
    },
    "complete-snippet" to { context ->
        val found = complete(context).firstOrNull { (element, _) ->
            if (context.args.isNotEmpty()) element.presentableText == context.args[0]
            else (element.`object` as? LanguageServerDocumentationSymbol)?.completionItem?.insertTextFormat == InsertTextFormat.Snippet
        }
        if (found == null) println("no such item") else acceptSnippet(context, found.first, found.second)
    },
)

private suspend fun acceptSnippet(context: ExampleContext, item: LookupElement, prefix: String) {
    val edit = (item.`object` as? LanguageServerDocumentationSymbol)?.completionItem?.textEdit
    println("accepting ${item.presentableText}: ${edit?.let { if (it.isLeft) it.left.newText else it.right.newText }}")
    val start = context.offset - prefix.length
    writeCommandAction(context.project, "Choose Lookup Item") {
        context.document.replaceString(start, context.offset, item.lookupString)
        context.editor.caretModel.moveToOffset(start + item.lookupString.length)
        item.handleInsert(InsertionContext(context.project, context.editor, context.psiFile, start, start + item.lookupString.length))
    }
    print(context.document.text)
    val state = TemplateManagerImpl.getTemplateState(context.editor)
    if (state != null) {
        do {
            val name = state.currentVariableName ?: break
            val range = state.getVariableRange(name)!!
            println("tab stop \$$name at ${range.startOffset}..${range.endOffset}: '${context.document.getText(range)}'")
        } while (state.nextTab())
    }
    println("caret at ${context.editor.caretModel.offset}")
}

private suspend fun complete(context: ExampleContext): List<Pair<LookupElement, String>> {
    val result = CompletionResultSet(PrefixMatcher(""))
    val parameters = CompletionParameters(context.editor, context.psiFile, context.offset)
    for (contributor in ExtensionPointName.create<CompletionContributor>("com.intellij.completion.contributor").extensionList) {
        withContext(Dispatchers.Default) { readAction { contributor.fillCompletionVariants(parameters, result) } }
    }
    return result.elements
}

private suspend fun documentation(target: DocumentationTarget): String? = when (val result = target.computeDocumentation()) {
    is DocumentationResult.Documentation -> result.html
    is DocumentationResult.AsyncDocumentation -> withContext(Dispatchers.Default) { result.supplier() }?.html
    null -> null
}
