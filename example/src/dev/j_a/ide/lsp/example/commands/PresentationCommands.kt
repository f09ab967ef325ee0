package dev.j_a.ide.lsp.example.commands

import com.intellij.codeInsight.editorActions.ExtendWordSelectionHandler
import com.intellij.codeInsight.hints.InlayGroup
import com.intellij.codeInsight.hints.InlayHintsProvider
import com.intellij.codeInsight.hints.InlayHintsSinkImpl
import com.intellij.codeInsight.hints.declarative.InlayActionHandler
import com.intellij.codeInsight.hints.declarative.InlayTreeSinkImpl
import com.intellij.codeInsight.hints.declarative.InlineInlayPosition
import com.intellij.codeInsight.hints.declarative.OwnBypassCollector
import com.intellij.codeInsight.hints.presentation.InlayPresentation
import com.intellij.codeInsight.hints.presentation.OnClickPresentation
import com.intellij.codeInsight.hints.presentation.SequencePresentation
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
import com.intellij.codeInsight.hints.declarative.InlayHintsProvider as DeclarativeInlayHintsProvider

/**
 * `select`: the ranges "extend selection" grows through at the offset; `colors`: the color inlays;
 * `pick-color <#rrggbb>`: picks a new color for the inlay at the offset and prints the text;
 * `inlay-hints [no-parameter-hints]`: the inlay hints; `inlay-follow`: follows the first hint part with a target.
 */
internal val presentationCommands: Map<String, Command> = mapOf(
    "select" to { context ->
        val text = context.document.text
        val element = readAction { context.psiFile.findElementAt(context.offset) } ?: context.psiFile
        val handlers = ExtensionPointName.create<ExtendWordSelectionHandler>("com.intellij.extendWordSelectionHandler")
            .extensionList.filter { readAction { it.canSelect(element) } }
        if (handlers.isEmpty()) println("no selection handler for ${context.file.name}")
        for (handler in handlers) {
            for (range in handler.select(element, text, context.offset, context.editor).orEmpty()) {
                println("${range.startOffset}..${range.endOffset}: ${range.substring(text).oneLine()}")
            }
        }
    },
    "colors" to { context ->
        for ((offset, color, _) in colorInlays(context)) println("${place(context.document, offset)}: ${color.hex()}")
    },
    "pick-color" to { context ->
        val newColor = Color.decode(context.args.firstOrNull() ?: error("pick-color needs the new color, e.g. #00ff00"))
        val inlay = colorInlays(context).firstOrNull { it.offset == context.offset }
        if (inlay == null) {
            println("no color inlay at ${place(context.document, context.offset)}")
        } else {
            ColorChooserService.getInstance().testAnswer = newColor
            inlay.presentation.mouseClicked(MouseEvent(JPanel(), MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, 1, false), Point(0, 0))
            print(context.document.text)
        }
    },
    "inlay-hints" to { context ->
        if ("no-parameter-hints" in context.args) {
            for (provider in ExtensionPointName.create<InlaySettingsProvider>("com.intellij.codeInsight.inlaySettingsProvider").extensionList) {
                for (model in provider.createModels(context.project, context.psiFile.language)) {
                    if (model.group != InlayGroup.PARAMETERS_GROUP) continue
                    model.isEnabled = false
                    model.apply()
                }
            }
        }
        for (hint in inlayHints(context).hints) {
            val target = if (hint.texts.any { it.actionData != null }) "  (has a target)" else ""
            println("${place(context.document, (hint.position as InlineInlayPosition).offset)}: ${hint.text}$target")
        }
    },
    "inlay-follow" to { context ->
        val actionData = inlayHints(context).hints.flatMap { it.texts }.firstNotNullOfOrNull { it.actionData }
        if (actionData == null) {
            println("no inlay hint part with a target in ${context.file.name}")
        } else {
            InlayActionHandler.getActionHandler(actionData.handlerId)!!.handleClick(context.editor, actionData.payload)
            val editor = FileEditorManager.getInstance(context.project).selectedTextEditor!!
            val offset = editor.caretModel.offset
            val word = editor.document.text.substring(offset).takeWhile { it.isJavaIdentifierPart() }
            println("navigated to ${editor.virtualFile?.name} ${place(editor.document, offset)}: $word")
        }
    },
)

private data class ColorInlay(val offset: Int, val color: Color, val presentation: InlayPresentation)

/** The color inlays of the registered inlay providers, one per color (a sequence at one offset is split). */
private fun colorInlays(context: ExampleContext): List<ColorInlay> {
    val sink = InlayHintsSinkImpl()
    for (provider in ExtensionPointName.create<InlayHintsProvider<Any>>("com.intellij.codeInsight.inlayProvider").extensionList) {
        val collector = provider.getCollectorFor(context.psiFile, context.editor, provider.createSettings(), sink) ?: continue
        collector.collect(context.psiFile, context.editor, sink)
    }
    fun split(offset: Int, presentation: InlayPresentation): List<ColorInlay> = when (presentation) {
        is SequencePresentation -> presentation.presentations.flatMap { split(offset, it) }
        is OnClickPresentation -> listOfNotNull((presentation.presentation as? ColorInlayPresentation)?.let { ColorInlay(offset, it.color, presentation) })
        else -> emptyList()
    }
    return sink.elements.flatMap { split(it.offset, it.presentation) }
}

/** The hints of the registered declarative inlay providers. */
private fun inlayHints(context: ExampleContext): InlayTreeSinkImpl {
    val sink = InlayTreeSinkImpl()
    for (provider in ExtensionPointName.create<DeclarativeInlayHintsProvider>("com.intellij.codeInsight.declarativeInlayProvider").extensionList) {
        (provider.createCollector(context.psiFile, context.editor) as? OwnBypassCollector)?.collectHintsForFile(context.psiFile, sink)
    }
    return sink
}

private fun place(document: Document, offset: Int): String {
    val line = document.getLineNumber(offset)
    return "offset $offset (${line + 1}:${offset - document.getLineStartOffset(line) + 1})"
}

private fun Color.hex(): String = "#%02x%02x%02x".format(red, green, blue) + if (alpha != 255) " alpha $alpha" else ""

private fun String.oneLine(): String = replace("\n", "\\n")
