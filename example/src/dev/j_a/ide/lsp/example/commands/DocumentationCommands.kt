/*
 * Documentation and completion commands that call the platform's documentation-target and
 * completion extensions directly, the way the editor's popups would, and print what they return.
 * complete runs every completion contributor into one shared result set and returns each element
 * together with the prefix it matched. documentation turns a target into HTML, either immediately
 * or through an asynchronous supplier. acceptSnippet replaces the typed prefix with the item's
 * lookup string, runs the item's insert handler inside a write command, and then walks the live
 * template's tab stops in order.
 */
package dev.j_a.ide.lsp.example.commands

import com.intellij.codeInsight.completion.*
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.template.impl.TemplateManagerImpl
import com.intellij.openapi.application.readAction
import com.intellij.openapi.command.writeCommandAction
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.platform.backend.documentation.*
import dev.ide.lsp.features.completion.LanguageServerDocumentationSymbol
import dev.j_a.ide.lsp.example.*
import kotlinx.coroutines.*
import org.eclipse.lsp4j.InsertTextFormat

/**
 * `hover`: the HTML documentation at the offset; `completion [label]`: the completion items at the offset and
 * the documentation of the item [label] (default: the first); `complete-snippet [label]`: accepts the snippet item
 * [label] (default: the first one), prints the text and its tab stops in order.
 */
internal val documentationCommands: Map<String, Command> = mapOf(
    "hover" to { context ->
        val targets = ep<DocumentationTargetProvider>("platform.backend.documentation.targetProvider")
            .flatMap { readAction { it.documentationTargets(context.psiFile, context.offset) } }
        // When no provider yields a target this message is printed, and the loop below then has
        // nothing to print.
        if (targets.isEmpty()) println("no documentation target at ${context.offset}")
        // A target that computes no documentation is printed as "no documentation".
        for (target in targets) println(documentation(target) ?: "no documentation")
    },
    "completion" to { context ->
        val items = complete(context)
        for ((item, prefix) in items) println("${item.presentableText}${item.typeText?.let { "  : $it" } ?: ""}  [prefix '$prefix']")
        // With no argument the first item is chosen; otherwise the presentable text must match
        // exactly. If nothing matches, nothing is printed. The first lookup-element provider that
        // gives a non-null target supplies the documentation.
        items.firstOrNull { context.args.isEmpty() || it.first.presentableText == context.args[0] }?.first?.let { chosen ->
            val target = ExtensionPointName.create<LookupElementDocumentationTargetProvider>("com.intellij.platform.backend.documentation.lookupElementTargetProvider")
                .extensionList.firstNotNullOfOrNull { it.documentationTarget(context.psiFile, chosen, context.offset) }
            // A missing target or missing documentation is printed as "null".
            println("documentation of ${chosen.presentableText}: ${target?.let { documentation(it) }}")
        }
    },
    "complete-snippet" to { context ->
        // until clangd has parsed the file it completes words of the text (its fallback mode, no snippets): ask again
        var found: Pair<LookupElement, String>? = null
        // The lookup is retried every 500 ms for up to 20 seconds.
        val until = System.currentTimeMillis() + 20_000
        while (found == null && System.currentTimeMillis() < until) {
            // Only items whose server completion item has the Snippet insert format are accepted.
            // The label is compared after trimming the surrounding whitespace.
            found = complete(context).firstOrNull { (element, _) ->
                (element.`object` as? LanguageServerDocumentationSymbol)?.completionItem?.insertTextFormat == InsertTextFormat.Snippet &&
                    (context.args.isEmpty() || element.presentableText.trim() == context.args[0])
            }
            if (found == null) delay(500)
        }
        if (found == null) println("no such item") else acceptSnippet(context, found.first, found.second)
    },
)

private suspend fun acceptSnippet(context: ExampleContext, item: LookupElement, prefix: String) {
    // The text edit is an Either of two edit types, and the newText of whichever side is present
    // is printed.
    val edit = (item.`object` as? LanguageServerDocumentationSymbol)?.completionItem?.textEdit
    println("accepting ${item.presentableText}: ${edit?.let { if (it.isLeft) it.left.newText else it.right.newText }}")
    // The start offset is the caret minus the prefix. For example, caret 40 with prefix "pri"
    // gives start 37, and the lookup string "printf" gives end 43.
    val start = context.offset - prefix.length
    val end = start + item.lookupString.length
    writeCommandAction(context.project, "Choose Lookup Item") {
        // The typed prefix is replaced by the lookup string, and the caret is then moved to the
        // end of that string.
        context.document.replaceString(start, context.offset, item.lookupString)
        context.editor.caretModel.moveToOffset(end)
        // The insertion context spans exactly the inserted lookup string, and the item's insert
        // handler is what replaces it with the server's edit.
        item.handleInsert(InsertionContext(context.project, context.editor, context.psiFile, start, end))
    }
    print(context.document.text)
    // A null state means that no live template was started, so no tab stops are printed.
    TemplateManagerImpl.getTemplateState(context.editor)?.let { state ->
        do {
            // A null variable name ends the walk early.
            val name = state.currentVariableName ?: break
            val range = state.getVariableRange(name)!!
            println("tab stop \$$name at ${range.startOffset}..${range.endOffset}: '${context.document.getText(range)}'")
        } while (state.nextTab())
    }
    // Prints where the caret ended up after the insertion.
    println("caret at ${context.editor.caretModel.offset}")
}

private suspend fun complete(context: ExampleContext): List<Pair<LookupElement, String>> {
    // An empty prefix matcher means that no element is filtered out here by its prefix.
    val result = CompletionResultSet(PrefixMatcher(""))
    val parameters = CompletionParameters(context.editor, context.psiFile, context.offset)
    // Every contributor adds its elements to the same result set, one after another.
    for (contributor in ExtensionPointName.create<CompletionContributor>("com.intellij.completion.contributor").extensionList) {
        // Each contributor runs on a background thread under a read action.
        withContext(Dispatchers.Default) { readAction { contributor.fillCompletionVariants(parameters, result) } }
    }
    return result.elements
}

/**
 * A result that is computed straight away is used as it is. An asynchronous result runs its
 * suspending supplier on Dispatchers.Default, and a null result gives null.
 */
private suspend fun documentation(target: DocumentationTarget): String? = when (val result = target.computeDocumentation()) {
    is DocumentationResult.Documentation -> result.html
    is DocumentationResult.AsyncDocumentation -> withContext(Dispatchers.Default) { result.supplier() }?.html
    null -> null
}
