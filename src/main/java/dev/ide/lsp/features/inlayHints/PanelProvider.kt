/*
 * Builds a UI DSL panel whose content callback adds no components.
 */
package dev.ide.lsp.features.inlayHints

import com.intellij.ui.dsl.builder.panel

internal object PanelProvider {
    operator fun invoke() = panel(EmptyPanelBuilder::buildPanel)
}
