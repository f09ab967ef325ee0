package dev.j_a.ide.lsp.example.commands

import com.intellij.ide.structureView.StructureViewTreeElement
import com.intellij.ide.structureView.TreeBasedStructureViewBuilder
import com.intellij.ide.util.treeView.smartTree.TreeElement
import com.intellij.lang.PsiStructureViewFactory
import com.intellij.lang.annotation.AnnotationHolder
import com.intellij.lang.annotation.ExternalAnnotator
import com.intellij.openapi.application.readAction
import com.intellij.openapi.command.writeCommandAction
import com.intellij.openapi.extensions.ExtensionPointName
import dev.ide.lsp.features.semanticToken.SemanticTokensAnnotator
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
    "semantic-tokens" to { c ->
        printTokens(c, "full")
        val text = c.args.joinToString(" ").ifEmpty { "int added = 42;\n" }
        writeCommandAction(c.project, "Insert") { c.document.insertString(c.offset, text) }
        printTokens(c, "after inserting '${text.trim()}' at ${c.offset}")
    },
    "structure" to { c ->
        val builder = ExtensionPointName.create<PsiStructureViewFactory>("com.intellij.lang.psiStructureViewFactory").extensionList
            .firstNotNullOfOrNull { it.getStructureViewBuilder(c.psiFile) } as? TreeBasedStructureViewBuilder ?: return@to println("no structure view for ${c.file.name}")
        val model = builder.createStructureViewModel(c.editor)
        withContext(Dispatchers.Default) {
            printElement(model.root, 0)
            println("selected for the caret at ${c.offset}: ${(model.getCurrentEditorElement() as? DocumentSymbol)?.let { it.name + " (" + it.kind + ")" }}")
        }
    },
)

/** Runs the annotator as the highlighting pass does and prints the tokens. */
private suspend fun printTokens(c: ExampleContext, title: String) {
    val annotator = ExtensionPointName.create<ExternalAnnotator<*, *>>("com.intellij.externalAnnotator").extensionList.filterIsInstance<SemanticTokensAnnotator>().first()
    val info = readAction { annotator.collectInformation(c.psiFile, c.editor, false) }
    val result = withContext(Dispatchers.Default) { annotator.doAnnotate(info) }
    val holder = AnnotationHolder().also { readAction { annotator.apply(c.psiFile, result, it) } }
    val how = if (result == null) "no tokens" else if (result.loadedByDelta) "loaded by delta" else "loaded in full"
    println("$title: $how, ${holder.annotations.size} highlighted ranges")
    for (token in result?.tokens.orEmpty()) {
        val line = c.document.getLineNumber(token.range.startOffset)
        val modifiers = if (token.modifiers.isEmpty()) "" else " " + token.modifiers.joinToString(",", "[", "]")
        println("  ${line + 1}:${token.range.startOffset - c.document.getLineStartOffset(line) + 1} '${c.document.getText(token.range)}' ${token.type}$modifiers -> ${token.textAttributes ?: "-"}")
    }
}

private fun printElement(element: TreeElement, depth: Int) {
    val p = element.presentation
    val kind = ((element as? StructureViewTreeElement)?.value as? DocumentSymbol)?.kind
    println("  ".repeat(depth) + p.presentableText + (p.locationString?.let { " $it" } ?: "") + (kind?.let { " ($it)" } ?: ""))
    element.children.forEach { printElement(it, depth + 1) }
}
