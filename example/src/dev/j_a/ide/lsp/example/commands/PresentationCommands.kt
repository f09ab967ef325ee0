package dev.j_a.ide.lsp.example.commands

import com.intellij.codeInsight.editorActions.ExtendWordSelectionHandler
import com.intellij.codeInsight.hints.*
import com.intellij.codeInsight.hints.declarative.*
import com.intellij.codeInsight.hints.presentation.*
import com.intellij.codeInsight.hints.settings.InlaySettingsProvider
import com.intellij.openapi.application.readAction
import com.intellij.openapi.editor.Document
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.ui.ColorChooserService
import dev.ide.lsp.features.documentColor.ColorInlayPresentation
import dev.j_a.ide.lsp.example.Command
import dev.j_a.ide.lsp.example.ExampleContext
import java.awt.Color
import java.awt.Point
import java.awt.event.MouseEvent
import javax.swing.JPanel
import com.intellij.codeInsight.hints.InlayHintsProvider as ColorProvider
import com.intellij.codeInsight.hints.declarative.InlayHintsProvider as DeclarativeProvider

/**
 * `select`: the ranges "extend selection" grows through at the offset; `colors`: the color inlays;
 * `pick-color <#rrggbb>`: picks a new color for the inlay at the offset and prints the text;
 * `inlay-hints [no-parameter-hints]`: the inlay hints; `inlay-follow`: follows the first hint part with a target.
 */
internal val presentationCommands: Map<String, Command> = mapOf(
    "select" to { c ->
        val text = c.document.text
        val element = readAction { c.psiFile.findElementAt(c.offset) } ?: c.psiFile
        val handlers = extensions<ExtendWordSelectionHandler>("extendWordSelectionHandler").filter { readAction { it.canSelect(element) } }
        if (handlers.isEmpty()) println("no selection handler for ${c.file.name}")
        for (h in handlers) h.select(element, text, c.offset, c.editor).orEmpty().forEach { println("${it.startOffset}..${it.endOffset}: ${it.substring(text).replace("\n", "\\n")}") }
    },
    "colors" to { c -> for ((offset, color) in colorInlays(c)) println("${place(c.document, offset)}: ${color.hex()}") },
    "pick-color" to { c ->
        val newColor = Color.decode(c.args.firstOrNull() ?: error("pick-color needs the new color, e.g. #00ff00"))
        val inlay = colorInlays(c).firstOrNull { it.offset == c.offset } ?: return@to println("no color inlay at ${place(c.document, c.offset)}")
        ColorChooserService.testAnswer = newColor
        inlay.presentation.mouseClicked(MouseEvent(JPanel(), MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, 1, false), Point(0, 0))
        print(c.document.text)
    },
    "inlay-hints" to { c ->
        if ("no-parameter-hints" in c.args) extensions<InlaySettingsProvider>("codeInsight.inlaySettingsProvider").flatMap { it.createModels(c.project, c.psiFile.language) }
            .filter { it.group == InlayGroup.PARAMETERS_GROUP }.forEach { it.isEnabled = false; it.apply() }
        for (hint in inlayHints(c)) {
            val target = if (hint.texts.any { it.actionData != null }) "  (has a target)" else ""
            println("${place(c.document, (hint.position as InlineInlayPosition).offset)}: ${hint.text}$target")
        }
    },
    "inlay-follow" to { c ->
        val data = inlayHints(c).flatMap { it.texts }.firstNotNullOfOrNull { it.actionData } ?: return@to println("no inlay hint part with a target in ${c.file.name}")
        InlayActionHandler.getActionHandler(data.handlerId)!!.handleClick(c.editor, data.payload)
        val editor = FileEditorManager.getInstance(c.project).selectedTextEditor!!
        val offset = editor.caretModel.offset
        println("navigated to ${editor.virtualFile?.name} ${place(editor.document, offset)}: ${editor.document.text.substring(offset).takeWhile { it.isJavaIdentifierPart() }}")
    },
)

private fun <T : Any> extensions(name: String) = ExtensionPointName.create<T>("com.intellij.$name").extensionList

private data class ColorInlay(val offset: Int, val color: Color, val presentation: InlayPresentation)

/** The color inlays of the registered inlay providers, one per color (a sequence at one offset is split). */
private fun colorInlays(c: ExampleContext): List<ColorInlay> {
    val sink = InlayHintsSinkImpl()
    for (p in extensions<ColorProvider<Any>>("codeInsight.inlayProvider")) p.getCollectorFor(c.psiFile, c.editor, p.createSettings(), sink)?.collect(c.psiFile, c.editor, sink)
    fun split(offset: Int, p: InlayPresentation): List<ColorInlay> = when (p) {
        is SequencePresentation -> p.presentations.flatMap { split(offset, it) }
        is OnClickPresentation -> listOfNotNull((p.presentation as? ColorInlayPresentation)?.let { ColorInlay(offset, it.color, p) })
        else -> emptyList()
    }
    return sink.elements.flatMap { split(it.offset, it.presentation) }
}

private fun inlayHints(c: ExampleContext) = InlayTreeSinkImpl().also { sink ->
    for (p in extensions<DeclarativeProvider>("codeInsight.declarativeInlayProvider")) (p.createCollector(c.psiFile, c.editor) as? OwnBypassCollector)?.collectHintsForFile(c.psiFile, sink)
}.hints

private fun place(document: Document, offset: Int) = document.getLineNumber(offset).let { "offset $offset (${it + 1}:${offset - document.getLineStartOffset(it) + 1})" }

private fun Color.hex() = "#%02x%02x%02x".format(red, green, blue) + if (alpha != 255) " alpha $alpha" else ""
