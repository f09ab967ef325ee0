// Stand-in for the IntelliJ Platform: a refactoring dialog; thin, its buttons are not shown.
package com.intellij.refactoring.ui

import com.intellij.openapi.options.ConfigurationException
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper

abstract class RefactoringDialog(project: Project, canRefactor: Boolean) : DialogWrapper(project, canRefactor) {
    @Throws(ConfigurationException::class)
    protected open fun canRun() {}

    protected open fun hasPreviewButton() = true

    protected abstract fun doAction()

    protected fun validateButtonsAsync() {}
}
