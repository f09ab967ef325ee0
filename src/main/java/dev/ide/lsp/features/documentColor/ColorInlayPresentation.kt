/*
 * Holds a color inlay's color and its text range, and converts colors between LSP components in
 * 0..1 and AWT components in 0..255.
 */
package dev.ide.lsp.features.documentColor

import com.intellij.codeInsight.hints.presentation.BasePresentation
import java.awt.Color

/** The inlay of the [color] of the text range [startOffset]..[endOffset]. */
internal class ColorInlayPresentation(val color: Color, val startOffset: Int, val endOffset: Int) : BasePresentation()

internal fun org.eclipse.lsp4j.Color.asJavaColor() = Color(red.toFloat(), green.toFloat(), blue.toFloat(), alpha.toFloat())

internal fun Color.toLspColor() = org.eclipse.lsp4j.Color(red / 255.0, green / 255.0, blue / 255.0, alpha / 255.0)
