// Stand-in for the IntelliJ Platform: editor hints; the error hints shown are kept for the caller to read.
package com.intellij.codeInsight.hint

import com.intellij.openapi.editor.Editor
import java.util.concurrent.CopyOnWriteArrayList

object HintManager {
    val errorHints = CopyOnWriteArrayList<String>()

    fun showErrorHint(editor: Editor, text: String) {
        errorHints += text
    }

    fun getInstance() = this
}
