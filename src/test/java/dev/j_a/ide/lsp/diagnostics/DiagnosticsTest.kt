/*
 * Opens example files in an editor, waits for the named language server, and checks what the
 * plugin's extensions build from its answers: diagnostic annotations with quick fixes, code
 * actions at the caret, and document links. Opened ties one opened file to its PSI file and
 * editor. It runs any ExternalAnnotator in the same three phases the platform uses: collect
 * information, compute, then apply into a holder. diagnostics polls the diagnostics annotator,
 * because a server reports its diagnostics asynchronously after the file is opened.
 */
package dev.j_a.ide.lsp.diagnostics

import com.intellij.lang.annotation.*
import com.intellij.lang.annotation.Annotation
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.ui.*
import dev.ide.lsp.features.diagnostics.ExternalLanguageServerDiagnosticsAnnotator
import dev.j_a.ide.lsp.features.codeAction.LanguageServerPlaceholderIntention
import dev.j_a.ide.lsp.features.documentLink.DocumentLinkAnnotator
import dev.j_a.ide.lsp.testFramework.*
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class DiagnosticsTest {
    /**
     * Looks up the extension point by name and keeps the instances of T. single() throws unless
     * exactly one instance matches.
     */
    private inline fun <reified T : Any> extension(name: String): T = ep<Any>(name).filterIsInstance<T>().single()

    private class Opened(val test: LspTestProject, path: String, server: String, offset: Int = 0) {
        // Opens the file with the caret at offset. It then blocks until the server runs for that
        // file and has received it, so later requests see the document.
        val file = test.openInEditor(path, offset).also { test.awaitOpened(test.awaitServer(it, server), it) }
        val psiFile = test.psiFile(file)
        val editor = test.editor(file)
        val text: String get() = editor.document.text

        // collectInformation and apply run inside read actions and doAnnotate runs between them.
        // The computed result is returned with the annotations, so a test can check the raw data,
        // the annotations or both.
        fun <I, R> annotate(annotator: ExternalAnnotator<I, R>): Pair<R?, List<Annotation>> {
            val result = annotator.doAnnotate(runReadAction { annotator.collectInformation(psiFile, editor, false) })
            return result to AnnotationHolder().also { runReadAction { annotator.apply(psiFile, result, it) } }.annotations
        }
    }

    /**
     * An empty list becomes null, so the poll keeps going until at least one annotation appears or
     * 20 000 ms pass.
     */
    private fun diagnostics(o: Opened): List<Annotation> = LspTestProject.waitFor(20_000, "diagnostics of ${o.file.name}") {
        o.annotate(extension<ExternalLanguageServerDiagnosticsAnnotator>("externalAnnotator")).second.ifEmpty { null }
    }

    @Test
    fun `clangd's pushed diagnostic is shown with its quick fix, and the fix inserts the semicolon`() = LspTestProject().use { test ->
        val o = Opened(test, "diag_main.cpp", "clangd")
        // The file is expected to yield exactly one annotation. single() fails on none or several.
        val annotation = diagnostics(o).single()
        assertEquals(HighlightSeverity.ERROR, annotation.severity)
        // Only the start of the message is compared. The full message is printed if the check
        // fails.
        assertTrue(annotation.message!!.startsWith("Expected ';' after return statement"), annotation.message)
        val fix = annotation.fixes.single()
        assertEquals("insert ';'", fix.getText())
        // Runs the fix against the real editor, so its edit changes the document text checked on
        // the next line.
        fix.invoke(test.project, o.editor, o.psiFile)
        assertTrue(o.text.contains("return value * 2;\n"))
    }

    @Test
    fun `the CSS server's pulled diagnostic marks the unknown property`() = LspTestProject().use { test ->
        val o = Opened(test, "diag_style.css", "css")
        val annotation = diagnostics(o).single()
        assertEquals(HighlightSeverity.WARNING, annotation.severity)
        assertEquals("Unknown property: 'colr'", annotation.message)
        assertEquals("colr", o.editor.document.getText(annotation.range))
    }

    @Test
    fun `the code action at the caret is chosen and clangd's tweak edits the text, disabled actions are not offered`() = LspTestProject().use { test ->
        val o = Opened(test, "diag_main.cpp", "clangd", test.root.resolve("diag_main.cpp").toFile().readText().indexOf("auto"))
        val intention = extension<LanguageServerPlaceholderIntention>("intentionAction")
        assertTrue(runReadAction { intention.isAvailable(test.project, o.editor, o.psiFile) })
        // Each entry's second element is an Either whose right side is a code action, and these
        // titles are what the chooser shows.
        val titles = runBlocking { intention.codeActionsAtCaret(test.project, o.psiFile, o.editor) }.map { it.second.right.title }
        // The test dialog answers the action chooser with the index of the wanted title, so invoke
        // picks that action without any UI.
        Messages.setTestDialog(TestDialog { titles.indexOf("Replace with deduced type") })
        try {
            intention.invoke(test.project, o.editor, o.psiFile)
        } finally {
            // Cleared in finally, so a later dialog never gets this answer.
            Messages.setTestDialog(null)
        }
        assertTrue(o.text.contains("  int total = addOne"))
        val ts = Opened(test, "inlay_follow.ts", "typescript", test.text("inlay_follow.ts").indexOf("size"))
        val offered = runBlocking { intention.codeActionsAtCaret(test.project, ts.psiFile, ts.editor) }.map { it.second.right }
        // Every action the TypeScript server offers at "size" must have no disabled reason. The
        // list is printed if the check fails.
        assertTrue(offered.isNotEmpty() && offered.all { it.disabled == null }, "$offered")
    }

    @Test
    fun `document links of clangd's include and of the CSS import carry their targets`() = LspTestProject().use { test ->
        for ((path, server, target) in listOf(Triple("diag_main.cpp", "clangd", "diag_util.h"), Triple("diag_style.css", "css", "colors.css"))) {
            val o = Opened(test, path, server)
            val (data, annotations) = o.annotate(extension<DocumentLinkAnnotator>("externalAnnotator"))
            // The annotator's data holds lists of links, and the flattened list must contain
            // exactly one.
            val link = data!!.data.values.flatten().single()
            assertTrue(link.target.endsWith("/$target"), link.target)
            // The annotation covers the quoted name, quotes included, for example
            // "\"colors.css\"".
            assertEquals("\"$target\"", o.editor.document.getText(annotations.single().range))
        }
    }
}
