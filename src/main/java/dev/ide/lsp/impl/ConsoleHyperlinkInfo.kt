/*
 * Console link that scrolls to the first or last occurrence of "#anchor " in the console's text.
 */
package dev.ide.lsp.impl

import com.intellij.execution.filters.HyperlinkInfoBase
import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.execution.ui.ConsoleView
import com.intellij.openapi.project.Project
import com.intellij.ui.awt.RelativePoint

class ConsoleHyperlinkInfo(
        val console: ConsoleView,
        val anchor: String,
        val searchBackwards: Boolean,
) : HyperlinkInfoBase() {
    override fun navigate(project: Project, hyperlinkLocationPoint: RelativePoint?) {
        if (console !is ConsoleViewImpl) return
        // The trailing space keeps the anchor "12" from matching "#123".
        val searchText = "#$anchor "
        val offset = if (searchBackwards) {
            console.text.lastIndexOf(searchText)
        } else {
            console.text.indexOf(searchText)
        }
        if (offset >= 0) {
            // Adding one moves past the '#' to the anchor's first character. Nothing happens
            // without a match or a ConsoleViewImpl.
            console.scrollTo(offset + 1)
        }
    }
}
