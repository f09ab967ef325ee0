// Stand-in for the IntelliJ Platform: a refactoring dialog whose Refactor button runs when the input is valid.
package com.intellij.refactoring.ui

import com.intellij.openapi.options.ConfigurationException
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper

abstract class RefactoringDialog(project: Project, canRefactor: Boolean) : DialogWrapper(project, canRefactor) {
    /** The validation message of the current input, null when it can run. */
    var validationMessage: String? = null
        private set

    @Throws(ConfigurationException::class)
    protected open fun canRun() {}

    protected open fun hasPreviewButton(): Boolean = true

    protected abstract fun doAction()

    /** The buttons are validated later, when the Refactor button is pressed. */
    protected fun validateButtonsAsync() {}

    /** The Refactor button: runs the dialog's action when the input is valid. */
    fun doRefactorAction() {
        validationMessage = try {
            canRun(); null
        } catch (e: ConfigurationException) {
            e.message
        }
        if (validationMessage == null) doAction()
    }
}
