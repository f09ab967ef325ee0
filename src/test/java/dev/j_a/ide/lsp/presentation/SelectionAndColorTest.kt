/*
 * Tests extend-selection ranges from clangd and color inlays backed by the CSS server. The
 * selection test picks the single handler that accepts the element at the caret and checks that
 * its ranges grow from the word to the whole file. The color test collects inlays through the
 * classic inlay providers, clicks the first one with a canned color-chooser answer, and then
 * applies a hand-built ColorPresentation directly to check how text edits are handled.
 */
package dev.j_a.ide.lsp.presentation

import com.intellij.codeInsight.editorActions.ExtendWordSelectionHandler
import com.intellij.codeInsight.hints.*
import com.intellij.codeInsight.hints.presentation.OnClickPresentation
import com.intellij.openapi.application.runWriteAction
import com.intellij.ui.ColorChooserService
import dev.ide.lsp.features.documentColor.*
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeatures
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatures
import dev.j_a.ide.lsp.testFramework.*
import org.eclipse.lsp4j.*
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import java.awt.Point
import java.awt.event.MouseEvent
import javax.swing.JPanel

class SelectionAndColorTest {
    @Test
    fun `extend selection offers clangd's ranges innermost first`() = LspTestProject().use { test ->
        val file = test.openWith("sel_shapes.cpp", "clangd")
        val editor = test.editor(file)
        val text = editor.document.text
        // Two characters into "factor + 1" lands inside the identifier factor.
        val offset = text.indexOf("factor + 1") + 2
        val element = test.psiFile(file).findElementAt(offset)!!
        val ranges = ep<ExtendWordSelectionHandler>("extendWordSelectionHandler").single { it.canSelect(element) }.select(element, text, offset, editor)!!
        assertEquals("factor", ranges.first().substring(text))
        // The outermost range is the whole file without its trailing whitespace.
        assertEquals(text.trimEnd(), ranges.last().substring(text))
        ranges.zipWithNext().forEach { (inner, outer) -> assertTrue(outer.contains(inner), "$outer around $inner") }
    }

    @Test
    fun `color inlays stand before each color, picking a color applies the server's presentation`() = LspTestProject().use { test ->
        val file = test.openInEditor("colors.css")
        val css = test.awaitServer(file, "css")
        // the CSS server registers its colors after initialize
        LspTestProject.until("document colors") { css.isSupported(file, ServerFeatures.TextDocument.documentColor, ClientFeatures.TextDocument.colorProvider) }
        val editor = test.editor(file)
        val psiFile = test.psiFile(file)
        val sink = InlayHintsSinkImpl()
        // Providers that give no collector for this file are skipped by the safe call.
        for (p in ep<InlayHintsProvider<Any>>("codeInsight.inlayProvider")) p.getCollectorFor(psiFile, editor, p.createSettings(), sink)?.collect(psiFile, editor, sink)
        val text = editor.document.text
        assertEquals(listOf(text.indexOf("#ff0000") to java.awt.Color(255, 0, 0), text.indexOf("rgb(") to java.awt.Color(0, 128, 255)),
            sink.elements.map { it.offset to ((it.presentation as OnClickPresentation).presentation as ColorInlayPresentation).color })
        // The canned answer is what the chooser returns for the click; clearing it in finally
        // keeps it from reaching other tests.
        ColorChooserService.testAnswer = java.awt.Color(0, 255, 0)
        try {
            // The first inlay is the one at #ff0000, so that literal should be replaced by the
            // server's rgb label for green.
            sink.elements.first().presentation.mouseClicked(MouseEvent(JPanel(), MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, 1, false), Point())
        } finally {
            ColorChooserService.testAnswer = null
        }
        val picked = text.replace("#ff0000", "rgb(0, 255, 0)")
        assertEquals(picked, editor.document.text)
        // a presentation without a text edit replaces the color by its label, then applies its additional edits after it
        fun range(start: Int, end: Int) = Range(Position(2, start), Position(2, end))
        val presentation = ColorPresentation("rgba(0, 128, 255, 1)", null, listOf(TextEdit(range(30, 31), " !important;")))
        // Run in a write action because applying the presentation changes the document.
        runWriteAction { ColorPresentationApplier(editor, presentation, css, ColorInformation(range(14, 30), Color(0.0, 0.5, 1.0, 1.0))).applyPresentation() }
        assertEquals(picked.replace("rgb(0, 128, 255);", "rgba(0, 128, 255, 1) !important;"), editor.document.text)
    }
}
