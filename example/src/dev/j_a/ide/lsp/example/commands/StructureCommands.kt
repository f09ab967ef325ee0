package dev.j_a.ide.lsp.example.commands

import com.intellij.ide.structureView.TreeBasedStructureViewBuilder
import com.intellij.ide.util.treeView.smartTree.TreeElement
import com.intellij.lang.PsiStructureViewFactory
import com.intellij.lang.annotation.AnnotationHolder
import com.intellij.lang.annotation.ExternalAnnotator
import com.intellij.openapi.application.readAction
import com.intellij.openapi.command.writeCommandAction
import com.intellij.openapi.extensions.ExtensionPointName
import dev.ide.lsp.features.semanticToken.SemanticTokensAnnotator
import dev.ide.lsp.features.semanticToken.SemanticTokensResult
import dev.j_a.ide.lsp.example.Command
import dev.j_a.ide.lsp.example.ExampleContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.eclipse.lsp4j.DocumentSymbol

/**
 * `semantic-tokens` [text]: the semantic highlighting of the file (the annotator registered in plugin.xml),
 * then again after inserting [text] (default: a new declaration line) at the offset, which loads by delta.
 * `structure`: the structure view tree of the file and the element it selects for the caret at the offset.
 */
internal val structureCommands: Map<String, Command> = mapOf(
    "semantic-tokens" to { context ->
        val annotator = ExtensionPointName.create<ExternalAnnotator<*, *>>("com.intellij.externalAnnotator")
            .extensionList.filterIsInstance<SemanticTokensAnnotator>().first()
        printTokens(context, "full", runAnnotator(context, annotator))
        val text = context.args.joinToString(" ").ifEmpty { "int added = 42;\n" }
        writeCommandAction(context.project, "Insert") { context.document.insertString(context.offset, text) }
        printTokens(context, "after inserting '${text.trim()}' at ${context.offset}", runAnnotator(context, annotator))
    },
    "structure" to { context ->
        val builder = ExtensionPointName.create<PsiStructureViewFactory>("com.intellij.lang.psiStructureViewFactory")
            .extensionList.firstNotNullOfOrNull { it.getStructureViewBuilder(context.psiFile) } as? TreeBasedStructureViewBuilder
            ?: return@to println("no structure view for ${context.file.name}")
        val model = builder.createStructureViewModel(context.editor)
        withContext(Dispatchers.Default) {
            printElement(model.root, 0)
            val selected = model.getCurrentEditorElement() as? DocumentSymbol
            println("selected for the caret at ${context.offset}: ${selected?.let { it.name + " (" + it.kind + ")" }}")
        }
    },
)

private suspend fun runAnnotator(context: ExampleContext, annotator: SemanticTokensAnnotator): Pair<SemanticTokensResult?, AnnotationHolder> {
    val info = readAction { annotator.collectInformation(context.psiFile, context.editor, false) }
    val result = withContext(Dispatchers.Default) { annotator.doAnnotate(info) }
    val holder = AnnotationHolder()
    readAction { annotator.apply(context.psiFile, result, holder) }
    return result to holder
}

private fun printTokens(context: ExampleContext, title: String, answer: Pair<SemanticTokensResult?, AnnotationHolder>) {
    val (result, holder) = answer
    val how = if (result == null) "no tokens" else if (result.loadedByDelta) "loaded by delta" else "loaded in full"
    println("$title: $how, ${holder.annotations.size} highlighted ranges")
    val document = context.document
    for (token in result?.tokens.orEmpty()) {
        val line = document.getLineNumber(token.range.startOffset)
        val column = token.range.startOffset - document.getLineStartOffset(line)
        val modifiers = if (token.modifiers.isEmpty()) "" else " " + token.modifiers.joinToString(",", "[", "]")
        println("  ${line + 1}:${column + 1} '${document.getText(token.range)}' ${token.type}$modifiers -> ${token.textAttributes ?: "-"}")
    }
}

private fun printElement(element: TreeElement, depth: Int) {
    val presentation = element.presentation
    val kind = ((element as? com.intellij.ide.structureView.StructureViewTreeElement)?.value as? DocumentSymbol)?.kind
    println("  ".repeat(depth) + presentation.presentableText + (presentation.locationString?.let { " $it" } ?: "") + (kind?.let { " ($it)" } ?: ""))
    element.children.forEach { printElement(it, depth + 1) }
}
