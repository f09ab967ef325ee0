// Stand-in for the IntelliJ Platform: inlay presentations (what an inlay shows and how it answers clicks).
package com.intellij.codeInsight.hints.presentation

import com.intellij.openapi.editor.Editor
import java.awt.Graphics2D
import java.awt.Point
import java.awt.event.MouseEvent

interface InlayPresentation {
    val width: Int
    val height: Int
    fun paint(g: Graphics2D)
    fun mouseClicked(event: MouseEvent, translated: Point) {}
}

abstract class BasePresentation : InlayPresentation

class SequencePresentation(val presentations: List<InlayPresentation>) : BasePresentation() {
    override val width: Int get() = presentations.sumOf { it.width }
    override val height: Int get() = presentations.maxOfOrNull { it.height } ?: 0

    override fun paint(g: Graphics2D) = presentations.forEach { it.paint(g); g.translate(it.width, 0) }.also { g.translate(-width, 0) }

    override fun mouseClicked(event: MouseEvent, translated: Point) {
        var x = translated.x
        for (p in presentations) if (x < p.width) return p.mouseClicked(event, Point(x, translated.y)) else x -= p.width
    }
}

class OnClickPresentation(val presentation: InlayPresentation, private val onClick: (MouseEvent, Point) -> Unit) :
    InlayPresentation by presentation {
    override fun mouseClicked(event: MouseEvent, translated: Point) = onClick(event, translated)
}

class PresentationFactory(editor: Editor) {
    fun referenceOnHover(base: InlayPresentation, clickListener: (MouseEvent, Point) -> Unit): InlayPresentation =
        OnClickPresentation(base, clickListener)
}
