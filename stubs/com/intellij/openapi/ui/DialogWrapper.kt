// Stand-in for the IntelliJ Platform: a dialog; thin, it holds its title, content and exit code.
package com.intellij.openapi.ui

import com.intellij.openapi.project.Project
import javax.swing.JComponent

abstract class DialogWrapper(val project: Project?, @Suppress("UNUSED_PARAMETER") canBeParent: Boolean) {
    var title: String = ""
    var exitCode: Int = CANCEL_EXIT_CODE
        private set
    var contentPanel: JComponent? = null
        private set

    protected abstract fun createCenterPanel(): JComponent?

    protected open fun init() {
        contentPanel = createCenterPanel()
    }

    open fun close(exitCode: Int) {
        this.exitCode = exitCode
    }

    companion object {
        const val OK_EXIT_CODE: Int = 0
        const val CANCEL_EXIT_CODE: Int = 1
    }
}
