/*
 * Runs IDE presentation features on the current file and prints what they produce:
 * extend-selection ranges, color inlays from the classic inlay providers, and declarative inlay
 * hints. Each command runs in a `command` block that uses the context's document, caret offset,
 * editor and arguments. colorInlays and inlayHints collect into a fresh sink on every call.
 * pick-color and inlay-follow act on the first matching item they collect. All printed positions
 * go through place.
 */
package dev.j_a.ide.lsp.example.commands

import com.intellij.codeInsight.editorActions.ExtendWordSelectionHandler
import com.intellij.codeInsight.hints.*
import com.intellij.codeInsight.hints.declarative.*
import com.intellij.codeInsight.hints.presentation.*
import com.intellij.codeInsight.hints.settings.InlaySettingsProvider
import com.intellij.openapi.application.readAction
import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.ui.ColorChooserService
import dev.ide.lsp.features.documentColor.ColorInlayPresentation
import dev.j_a.ide.lsp.example.*
import java.awt.*
import java.awt.event.MouseEvent
import javax.swing.JPanel
import com.intellij.codeInsight.hints.InlayHintsProvider as ColorProvider
import com.intellij.codeInsight.hints.declarative.InlayHintsProvider as DeclarativeProvider

/** `select`: extend selection's ranges; `pick-color <#rrggbb>`: picks the inlay's color; `inlay-follow`: follows the first hint part with a target. */
internal val presentationCommands: Map<String, Command> = mapOf(
    "select" to command {
        // The text is read once, and every handler's ranges are cut from that same text.
        val text = document.text
        // Uses the element at the caret, or the whole file when there is none.
        val element = elementAt() ?: psiFile
        // canSelect inspects PSI, so it runs in a read action. Only handlers that accept the
        // element are used.
        val handlers = ep<ExtendWordSelectionHandler>("extendWordSelectionHandler").filter { readAction { it.canSelect(element) } }
        if (handlers.isEmpty()) println("no selection handler for ${file.name}")
        // Each range prints as start..end with its newlines escaped, so one range stays on one
        // output line. For example, 4..9 of "int a = 1;" prints "4..9: a = 1".
        for (h in handlers) h.select(element, text, offset, editor).orEmpty().forEach { println("${it.startOffset}..${it.endOffset}: ${it.substring(text).replace("\n", "\\n")}") }
    },
    "colors" to command { for ((offset, color) in colorInlays()) println("${place(document, offset)}: ${color.hex()}") },
    "pick-color" to command {
        // Color.decode takes a hex such as "#00ff00". With no argument, error throws with the
        // usage message.
        val newColor = Color.decode(args.firstOrNull() ?: error("pick-color needs the new color, e.g. #00ff00"))
        // The inlay's offset must equal the caret offset exactly.
        val inlay = colorInlays().firstOrNull { it.offset == offset } ?: return@command println("no color inlay at ${place(document, offset)}")
        // Set before the click, so the chooser the click opens answers with newColor.
        ColorChooserService.testAnswer = newColor
        // A synthetic single click at (0, 0) on a throwaway panel goes to the clickable wrapper
        // kept in ColorInlay. The document is then printed to show the edit.
        inlay.presentation.mouseClicked(MouseEvent(JPanel(), MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, 1, false), Point(0, 0))
        print(document.text)
    },
    "inlay-hints" to command {
        // With "no-parameter-hints", every settings model in the parameters group for the file's
        // language is disabled and applied before the hints are collected.
        if ("no-parameter-hints" in args) ep<InlaySettingsProvider>("codeInsight.inlaySettingsProvider").flatMap { it.createModels(project, psiFile.language) }
            .filter { it.group == InlayGroup.PARAMETERS_GROUP }.forEach { it.isEnabled = false; it.apply() }
        // "(has a target)" marks hints whose text parts carry action data, which is what
        // inlay-follow clicks.
        for (hint in inlayHints()) println("${place(document, (hint.position as InlineInlayPosition).offset)}: ${hint.text}" + if (hint.texts.any { it.actionData != null }) "  (has a target)" else "")
    },
    "inlay-follow" to command {
        // Takes the first part with action data, going through all hints' parts in order.
        val data = inlayHints().flatMap { it.texts }.firstNotNullOfOrNull { it.actionData } ?: return@command println("no inlay hint part with a target in ${file.name}")
        // The handler is found by the data's handler id and gets the current editor and the
        // payload.
        InlayActionHandler.getActionHandler(data.handlerId)!!.handleClick(editor, data.payload)
        // The selected editor is read again because the click may have opened another file. It
        // shadows the outer editor and offset.
        val editor = FileEditorManager.getInstance(project).selectedTextEditor!!
        val offset = editor.caretModel.offset
        // Prints the identifier that starts at the caret, read with takeWhile over Java identifier
        // characters.
        println("navigated to ${editor.virtualFile?.name} ${place(editor.document, offset)}: ${editor.document.text.substring(offset).takeWhile { it.isJavaIdentifierPart() }}")
    },
)

/**
 * Keeps the clickable wrapper, not the inner color presentation, so pick-color can click it.
 */
private data class ColorInlay(val offset: Int, val color: Color, val presentation: InlayPresentation)

/** The color inlays of the inlay providers, one per color (a sequence is split). */
private fun ExampleContext.colorInlays(): List<ColorInlay> {
    val sink = InlayHintsSinkImpl()
    // Each provider's collector runs with that provider's fresh default settings. Providers that
    // return no collector are skipped.
    for (p in ep<ColorProvider<Any>>("codeInsight.inlayProvider")) p.getCollectorFor(psiFile, editor, p.createSettings(), sink)?.collect(psiFile, editor, sink)
    // Sequences are flattened, and a click wrapper is kept only around a ColorInlayPresentation.
    // For example, a sequence of two wrapped colors at offset 10 gives two ColorInlays at offset
    // 10.
    fun split(offset: Int, p: InlayPresentation): List<ColorInlay> = when (p) {
        is SequencePresentation -> p.presentations.flatMap { split(offset, it) }
        is OnClickPresentation -> listOfNotNull((p.presentation as? ColorInlayPresentation)?.let { ColorInlay(offset, it.color, p) })
        else -> emptyList()
    }
    return sink.elements.flatMap { split(it.offset, it.presentation) }
}

/**
 * Only collectors that are OwnBypassCollector run, over the whole file into one shared tree sink.
 */
private fun ExampleContext.inlayHints() = InlayTreeSinkImpl().also { sink ->
    for (p in ep<DeclarativeProvider>("codeInsight.declarativeInlayProvider")) (p.createCollector(psiFile, editor) as? OwnBypassCollector)?.collectHintsForFile(psiFile, sink)
}.hints

private fun place(document: Document, offset: Int) = "offset $offset (${document.lineCol(offset)})"

/**
 * For example, Color(255, 0, 0) gives "#ff0000". An alpha of 128 appends " alpha 128".
 */
private fun Color.hex() = "#%02x%02x%02x".format(red, green, blue) + if (alpha != 255) " alpha $alpha" else ""
