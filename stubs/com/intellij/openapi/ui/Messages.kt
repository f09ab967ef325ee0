// Stand-in for the IntelliJ Platform: message and input dialogs (answered by the test answer the caller set).
package com.intellij.openapi.ui

import com.intellij.openapi.project.Project
import java.awt.Component
import java.awt.Graphics
import javax.swing.Icon

/** Answers a choice dialog: the index of the chosen option (or [Messages.CANCEL]). */
fun interface TestDialog {
    fun show(message: String): Int
}

/** Answers an input dialog: the text entered, or null for cancel. */
fun interface TestInputDialog {
    fun show(message: String): String?
}

interface InputValidator {
    fun checkInput(inputString: String?): Boolean = true
    fun canClose(inputString: String?): Boolean = checkInput(inputString)
}

/**
 * Without a screen, a dialog is answered by the [TestDialog] / [TestInputDialog] set by the caller;
 * with none set it is printed to stderr and answered with cancel.
 */
object Messages {
    const val OK = 0
    const val CANCEL = 2

    @Volatile private var testDialog: TestDialog? = null
    @Volatile private var testInputDialog: TestInputDialog? = null

    @JvmStatic
    fun setTestDialog(dialog: TestDialog?): TestDialog? = testDialog.also { testDialog = dialog }

    @JvmStatic
    fun setTestInputDialog(dialog: TestInputDialog?): TestInputDialog? = testInputDialog.also { testInputDialog = dialog }

    private fun choose(title: String?, message: String?, cancel: Int): Int =
        testDialog?.show(message.orEmpty()) ?: cancel.also { System.err.println("[dialog] $title: $message") }

    @JvmStatic
    fun showDialog(project: Project?, message: String?, title: String?, options: Array<String>, defaultOptionIndex: Int, icon: Icon?): Int =
        choose(title, message, -1)

    @JvmStatic
    fun showMessageDialog(project: Project?, message: String?, title: String?, icon: Icon?) {
        choose(title, message, OK)
    }

    @JvmStatic
    fun showInputDialog(project: Project?, message: String?, title: String?, icon: Icon?, initialValue: String?, validator: InputValidator?): String? {
        val answer = testInputDialog?.show(message.orEmpty())
            ?: return null.also { System.err.println("[input dialog] $title: $message") }
        return answer.takeIf { validator == null || validator.canClose(it) }
    }

    /** The index of the chosen value, or -1 for cancel. */
    @JvmStatic
    fun showChooseDialog(project: Project?, message: String?, title: String?, icon: Icon?, values: Array<String>, initialValue: String?): Int =
        choose(title, message, -1)

    @JvmStatic fun getErrorIcon(): Icon = ERROR
    @JvmStatic fun getWarningIcon(): Icon = WARNING
    @JvmStatic fun getInformationIcon(): Icon = INFORMATION

    private val ERROR = NamedIcon("error")
    private val WARNING = NamedIcon("warning")
    private val INFORMATION = NamedIcon("information")
}

/** An icon that paints nothing: the stand-in has no screen. */
class NamedIcon(val name: String) : Icon {
    override fun paintIcon(c: Component?, g: Graphics?, x: Int, y: Int) {}
    override fun getIconWidth(): Int = 16
    override fun getIconHeight(): Int = 16
    override fun toString(): String = "Icon($name)"
}
