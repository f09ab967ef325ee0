/*
 * Tests inlay hints that language servers supply through the declarative inlay provider extension
 * point. The hints helper runs every registered provider over an opened file into a recording sink
 * and labels each hint with the text just before it. The first test checks clangd's type and
 * parameter hints, then turns the parameters group off and back on in finally, so later tests find
 * it enabled. The second follows one hint part's action data to its handler.
 */
package dev.j_a.ide.lsp.presentation

import com.intellij.codeInsight.hints.InlayGroup
import com.intellij.codeInsight.hints.declarative.*
import com.intellij.codeInsight.hints.settings.InlaySettingsProvider
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.vfs.VirtualFile
import dev.j_a.ide.lsp.testFramework.*
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class InlayHintsTest {
    /** The hints with the text before each hint's offset. */
    private fun LspTestProject.hints(file: VirtualFile): List<Pair<String, InlayTreeSinkImpl.Hint>> {
        val psiFile = psiFile(file)
        val sink = InlayTreeSinkImpl()
        // Every provider's collector is used as an OwnBypassCollector and fills the one sink, so
        // the hints of all providers end up in a single list in the order they were added.
        for (p in ep<InlayHintsProvider>("codeInsight.declarativeInlayProvider")) (p.createCollector(psiFile, editor(file)) as OwnBypassCollector).collectHintsForFile(psiFile, sink)
        return sink.hints.map { psiFile.text.substring(0, (it.position as InlineInlayPosition).offset).takeLast(12) to it }
    }

    /**
     * Switches every settings model of the parameters group for the C++ file's language and
     * applies it, so the next collection reflects the change.
     */
    private fun LspTestProject.setParameterHints(enabled: Boolean) = ep<InlaySettingsProvider>("codeInsight.inlaySettingsProvider")
        .flatMap { it.createModels(project, psiFile(file("inlay_hints.cpp")).language) }.filter { it.group == InlayGroup.PARAMETERS_GROUP }.forEach { it.isEnabled = enabled; it.apply() }

    @Test
    fun `clangd's type and parameter hints stand at their offsets and parameter hints can be turned off`() = LspTestProject().use { test ->
        val file = test.openWith("inlay_hints.cpp", "clangd")
        val all = listOf("  auto size" to ": int", "size = area(" to "width:", "e = area(4, " to "height:", "  auto part" to ": double", "part = half(" to "value:")
        // The 12 characters before a hint are cut after their first newline: "  auto size" has 11,
        // so its window starts with the newline ending the line above.
        assertEquals(all, test.hints(file).map { (before, hint) -> before.substringAfter('\n') to hint.text })
        test.setParameterHints(false)
        try {
            assertEquals(listOf(": int", ": double"), test.hints(file).map { it.second.text })
        } finally {
            test.setParameterHints(true)
        }
    }

    @Test
    fun `following a hint part's payload navigates to the part's location`() = LspTestProject().use { test ->
        val file = test.openWith("inlay_follow.ts", "typescript")
        // The hint reading "width:" is built from parts, and the part whose text is "width"
        // carries the action data.
        val data = test.hints(file).first { it.second.text == "width:" }.second.texts.first { it.text == "width" }.actionData!!
        InlayActionHandler.getActionHandler(data.handlerId)!!.handleClick(test.editor(file), data.payload)
        val editor = FileEditorManager.getInstance(test.project).selectedTextEditor!!
        assertEquals(file, editor.virtualFile)
        assertEquals(editor.document.text.indexOf("width"), editor.caretModel.offset)
    }
}
