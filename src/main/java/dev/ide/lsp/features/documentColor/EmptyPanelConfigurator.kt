/*
 * Supplies a panel configuration callback that adds nothing.
 */
package dev.ide.lsp.features.documentColor

import com.intellij.ui.dsl.builder.Panel

object EmptyPanelConfigurator {
    @Suppress("UNUSED_PARAMETER")
    fun configure(panel: Panel) {
    }
}
