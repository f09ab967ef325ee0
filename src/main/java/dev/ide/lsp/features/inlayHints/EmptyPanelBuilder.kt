/*
 * Supplies a panel-building callback that adds nothing to the panel.
 */
package dev.ide.lsp.features.inlayHints

import com.intellij.ui.dsl.builder.Panel

internal object EmptyPanelBuilder {
    fun buildPanel(panel: Panel) {
    }
}
