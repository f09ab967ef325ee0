// Stand-in for the IntelliJ Platform: inlay presentations (thin holders of what an inlay shows and how it answers clicks).
package com.intellij.codeInsight.hints.presentation

import com.intellij.openapi.editor.Editor
import java.awt.Point
import java.awt.event.MouseEvent

interface InlayPresentation {
    fun mouseClicked(event: MouseEvent, translated: Point) {}
}

abstract class BasePresentation : InlayPresentation

class SequencePresentation(val presentations: List<InlayPresentation>) : BasePresentation()

class OnClickPresentation(val presentation: InlayPresentation, private val onClick: (MouseEvent, Point) -> Unit) : BasePresentation() {
    override fun mouseClicked(event: MouseEvent, translated: Point) = onClick(event, translated)
}

class PresentationFactory(editor: Editor) {
    fun referenceOnHover(base: InlayPresentation, clickListener: (MouseEvent, Point) -> Unit): InlayPresentation = OnClickPresentation(base, clickListener)
}
