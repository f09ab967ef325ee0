package dev.ide.lsp.features.documentColor

import java.awt.Color

/** The LSP color (components 0..1) as an AWT color. */
internal fun org.eclipse.lsp4j.Color.asJavaColor(): Color =
    Color(red.toFloat(), green.toFloat(), blue.toFloat(), alpha.toFloat())

/** The AWT color as an LSP color (components 0..1). */
internal fun Color.toLspColor(): org.eclipse.lsp4j.Color =
    org.eclipse.lsp4j.Color(red / 255.0, green / 255.0, blue / 255.0, alpha / 255.0)
