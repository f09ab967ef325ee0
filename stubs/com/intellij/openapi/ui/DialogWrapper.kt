// Stand-in for the IntelliJ Platform: dialogs and the UI DSL's panel; thin holders.
package com.intellij.openapi.ui

import com.intellij.openapi.project.Project
import javax.swing.*

open class DialogPanel : JPanel()

abstract class DialogWrapper(project: Project?, canBeParent: Boolean) {
    var title = ""

    protected abstract fun createCenterPanel(): JComponent?

    protected open fun init() {
        createCenterPanel()
    }

    open fun close(exitCode: Int) {}

    companion object {
        const val OK_EXIT_CODE = 0
    }
}
