package dev.ide.lsp.features.documentColor

import com.intellij.codeInsight.hints.presentation.BasePresentation
import java.awt.Color
import java.awt.Graphics2D

/** A small square filled with the [color] of the text range [startOffset]..[endOffset]. */
internal class ColorInlayPresentation(
    val color: Color,
    val startOffset: Int,
    val endOffset: Int,
) : BasePresentation() {
    override val width: Int get() = 10
    override val height: Int get() = 10

    override fun paint(g: Graphics2D) {
        g.color = color
        g.fillRect(0, 0, width, height)
    }
}
