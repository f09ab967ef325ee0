/*
 * Exercises semantic highlighting and the structure view on the current file. semantic-tokens
 * prints the tokens, inserts text at the caret, then prints them again, so the second run shows
 * whether they were loaded by delta. printTokens drives SemanticTokensAnnotator through the
 * ExternalAnnotator phases in order: collecting in a read action, annotating on the Default
 * dispatcher, applying in a read action. structure builds the view model, prints its tree with
 * printElement, then navigates to the last top-level node on the EDT.
 */
package dev.j_a.ide.lsp.example.commands

import com.intellij.ide.structureView.*
import com.intellij.ide.util.treeView.smartTree.TreeElement
import com.intellij.lang.PsiStructureViewFactory
import com.intellij.lang.annotation.*
import com.intellij.openapi.application.*
import com.intellij.openapi.command.writeCommandAction
import dev.ide.lsp.features.semanticToken.SemanticTokensAnnotator
import dev.j_a.ide.lsp.example.*
import kotlinx.coroutines.*
import org.eclipse.lsp4j.DocumentSymbol

/** `semantic-tokens [text]`: the tokens, again (by delta) after inserting text; `structure`: the tree, the caret's element, navigation to the last node. */
internal val structureCommands: Map<String, Command> = mapOf(
    "semantic-tokens" to command {
        printTokens("full")
        // Joins the arguments with spaces. With no arguments, a default declaration line is
        // inserted.
        val text = args.joinToString(" ").ifEmpty { "int added = 42;\n" }
        // The insert runs as a write action inside an undoable command, as document changes
        // require.
        writeCommandAction(project, "Insert") { document.insertString(offset, text) }
        printTokens("after inserting '${text.trim()}' at $offset")
    },
    "structure" to command {
        // Takes the first factory that returns a builder. Only tree-based builders are used; any
        // other gives the message.
        val builder = ep<PsiStructureViewFactory>("lang.psiStructureViewFactory").firstNotNullOfOrNull { it.getStructureViewBuilder(psiFile) } as? TreeBasedStructureViewBuilder
            ?: return@command println("no structure view for ${file.name}")
        val model = builder.createStructureViewModel(editor)
        // The tree walk and the caret lookup run off the EDT.
        withContext(Dispatchers.Default) {
            printElement(model.root, 0)
            // Prints the caret's element only when it is a DocumentSymbol, and "null" otherwise.
            println("selected for the caret at $offset: ${(model.getCurrentEditorElement() as? DocumentSymbol)?.let { it.name + " (" + it.kind + ")" }}")
        }
        val node = model.root.children.last() as StructureViewTreeElement
        withContext(Dispatchers.EDT) { node.navigate(true) }
        // Reads the caret after navigation to show where it landed.
        println("navigated to ${node.presentation.presentableText}: caret at ${document.lineCol(editor.caretModel.offset)}")
    },
)

/** Runs the annotator as the highlighting pass does and prints the tokens. */
private suspend fun ExampleContext.printTokens(title: String) {
    // Uses the first registered external annotator that is a SemanticTokensAnnotator.
    val annotator = ep<ExternalAnnotator<*, *>>("externalAnnotator").filterIsInstance<SemanticTokensAnnotator>().first()
    val info = readAction { annotator.collectInformation(psiFile, editor, false) }
    // doAnnotate runs on the Default dispatcher, away from the read action.
    val result = withContext(Dispatchers.Default) { annotator.doAnnotate(info) }
    val holder = AnnotationHolder().also { readAction { annotator.apply(psiFile, result, it) } }
    // Prints, for example, "full: loaded in full, 12 highlighted ranges". A null result prints "no
    // tokens".
    println("$title: ${if (result == null) "no tokens" else if (result.loadedByDelta) "loaded by delta" else "loaded in full"}, ${holder.annotations.size} highlighted ranges")
    for (t in result?.tokens.orEmpty()) {
        // Modifiers print as " [a,b]", and nothing when there are none.
        val modifiers = if (t.modifiers.isEmpty()) "" else " " + t.modifiers.joinToString(",", "[", "]")
        println("  ${document.lineCol(t.range.startOffset)} '${document.getText(t.range)}' ${t.type}$modifiers -> ${t.textAttributes ?: "-"}")
    }
}

/**
 * Recurses with two spaces of indent per level, appending the location string and the symbol kind
 * when present.
 */
private fun printElement(element: TreeElement, depth: Int) {
    val p = element.presentation
    val kind = ((element as? StructureViewTreeElement)?.value as? DocumentSymbol)?.kind
    println("  ".repeat(depth) + p.presentableText + (p.locationString?.let { " $it" } ?: "") + (kind?.let { " ($it)" } ?: ""))
    element.children.forEach { printElement(it, depth + 1) }
}
