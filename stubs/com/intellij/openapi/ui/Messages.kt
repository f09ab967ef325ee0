// Stand-in for the IntelliJ Platform: message and input dialogs (answered by the test answer the caller set).
package com.intellij.openapi.ui

import com.intellij.openapi.project.Project
import java.awt.*
import javax.swing.Icon

fun interface TestDialog {
    fun show(message: String): Int
}

interface InputValidator {
    fun canClose(inputString: String?): Boolean
}

object Messages {
    const val OK = 0
    @Volatile private var testDialog: TestDialog? = null
    @Volatile private var testInputDialog: ((String) -> String?)? = null

    @JvmStatic fun setTestDialog(dialog: TestDialog?) { testDialog = dialog }
    @JvmStatic fun setTestInputDialog(dialog: ((String) -> String?)?) { testInputDialog = dialog }

    /**
     * With no test dialog, prints the message and returns the cancel value, where the platform
     * shows a dialog or, in tests, throws.
     */
    private fun choose(title: String?, message: String?, cancel: Int): Int =
        testDialog?.show(message.orEmpty()) ?: cancel.also { System.err.println("[dialog] $title: $message") }

    @JvmStatic
    fun showDialog(project: Project?, message: String?, title: String?, options: Array<String>, defaultOptionIndex: Int, icon: Icon?): Int = choose(title, message, -1)

    @JvmStatic
    fun showMessageDialog(project: Project?, message: String?, title: String?, icon: Icon?) { choose(title, message, OK) }

    @JvmStatic
    fun showInputDialog(project: Project?, message: String?, title: String?, icon: Icon?, initialValue: String?, validator: InputValidator?): String? {
        val answer = testInputDialog ?: return null.also { System.err.println("[input dialog] $title: $message") }
        // A rejected answer gives null, where the platform keeps the dialog open.
        return answer(message.orEmpty())?.takeIf { validator == null || validator.canClose(it) }
    }

    @JvmStatic
    fun showChooseDialog(project: Project?, message: String?, title: String?, icon: Icon?, values: Array<String>, initialValue: String?): Int = choose(title, message, -1)

    @JvmStatic fun getErrorIcon(): Icon = NamedIcon("error")
    @JvmStatic fun getWarningIcon(): Icon = NamedIcon("warning")
    @JvmStatic fun getInformationIcon(): Icon = NamedIcon("information")
}

class NamedIcon(val name: String) : Icon {
    override fun paintIcon(c: Component?, g: Graphics?, x: Int, y: Int) {}
    override fun getIconWidth(): Int = 16
    override fun getIconHeight(): Int = 16
    override fun toString(): String = "Icon($name)"
}
