package dev.ide.lsp.features.documentColor

import com.intellij.codeInsight.hints.presentation.BasePresentation
import java.awt.Color
import java.awt.Graphics2D

/** A small square filled with the [color] of the text range [startOffset]..[endOffset]. */
internal class ColorInlayPresentation(val color: Color, val startOffset: Int, val endOffset: Int) : BasePresentation() {
    override val width get() = 10
    override val height get() = 10

    override fun paint(g: Graphics2D) {
        g.color = color
        g.fillRect(0, 0, width, height)
    }
}

internal fun org.eclipse.lsp4j.Color.asJavaColor() = Color(red.toFloat(), green.toFloat(), blue.toFloat(), alpha.toFloat())

internal fun Color.toLspColor() = org.eclipse.lsp4j.Color(red / 255.0, green / 255.0, blue / 255.0, alpha / 255.0)
