package dev.j_a.ide.lsp.presentation

import com.intellij.codeInsight.editorActions.ExtendWordSelectionHandler
import com.intellij.codeInsight.hints.InlayHintsProvider
import com.intellij.codeInsight.hints.InlayHintsSinkImpl
import com.intellij.codeInsight.hints.presentation.OnClickPresentation
import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.psi.PsiManager
import com.intellij.ui.ColorChooserService
import dev.ide.lsp.features.documentColor.ColorInlayPresentation
import dev.ide.lsp.features.documentColor.ColorPresentationApplier
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeatures
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatures
import dev.j_a.ide.lsp.testFramework.LspTestProject
import org.eclipse.lsp4j.*
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.awt.Point
import java.awt.event.MouseEvent
import javax.swing.JPanel

class SelectionAndColorTest {
    @Test
    fun `extend selection offers clangd's ranges innermost first`() = LspTestProject().use { test ->
        val file = test.openInEditor("sel_shapes.cpp")
        test.awaitOpened(test.awaitServer(file, "clangd"), file)
        val editor = test.editor(file)
        val text = editor.document.text
        val offset = text.indexOf("factor + 1") + 2
        val element = PsiManager.getInstance(test.project).findFile(file)!!.findElementAt(offset)!!
        val handler = ExtensionPointName.create<ExtendWordSelectionHandler>("com.intellij.extendWordSelectionHandler").extensionList.single { it.canSelect(element) }
        val ranges = handler.select(element, text, offset, editor)!!
        assertEquals("factor", ranges.first().substring(text))
        assertEquals(text.trimEnd(), ranges.last().substring(text))
        ranges.zipWithNext().forEach { (inner, outer) -> assertTrue(outer.contains(inner), "$outer around $inner") }
    }

    @Test
    fun `color inlays stand before each color and picking a color applies the server's presentation`() = LspTestProject().use { test ->
        val file = test.openInEditor("colors.css")
        val css = test.awaitServer(file, "css")
        // the CSS server registers its colors after initialize
        LspTestProject.waitFor(30_000, "document colors") { css.isSupported(file, ServerFeatures.TextDocument.documentColor, ClientFeatures.TextDocument.colorProvider).takeIf { it } }
        val editor = test.editor(file)
        val psiFile = PsiManager.getInstance(test.project).findFile(file)!!
        val sink = InlayHintsSinkImpl()
        for (p in ExtensionPointName.create<InlayHintsProvider<Any>>("com.intellij.codeInsight.inlayProvider").extensionList) {
            p.getCollectorFor(psiFile, editor, p.createSettings(), sink)?.collect(psiFile, editor, sink)
        }
        val text = editor.document.text
        assertEquals(listOf(text.indexOf("#ff0000") to java.awt.Color(255, 0, 0), text.indexOf("rgb(") to java.awt.Color(0, 128, 255)),
            sink.elements.map { it.offset to ((it.presentation as OnClickPresentation).presentation as ColorInlayPresentation).color })

        ColorChooserService.testAnswer = java.awt.Color(0, 255, 0)
        try {
            sink.elements.first().presentation.mouseClicked(MouseEvent(JPanel(), MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, 1, false), Point())
        } finally {
            ColorChooserService.testAnswer = null
        }
        assertEquals(text.replace("#ff0000", "rgb(0, 255, 0)"), editor.document.text)
    }

    @Test
    fun `a presentation without a text edit replaces the color by its label and then applies its additional edits`() = LspTestProject().use { test ->
        val file = test.openInEditor("colors.css")
        val css = test.awaitServer(file, "css")
        val editor = test.editor(file)
        val text = editor.document.text
        fun range(start: Int, end: Int) = Range(Position(1, start), Position(1, end))
        // the additional edit lies after the color, whose replacement is longer than the color
        val presentation = ColorPresentation("rgb(0, 255, 0)", null, listOf(TextEdit(range(16, 17), " !important;")))
        val applier = ColorPresentationApplier(editor, presentation, css, ColorInformation(range(9, 16), Color(1.0, 0.0, 0.0, 1.0)))
        runWriteAction { applier.applyPresentation() }
        assertEquals(text.replace("#ff0000;", "rgb(0, 255, 0) !important;"), editor.document.text)
    }
}
