// Stand-in for the IntelliJ Platform: editor hints; the last hints shown are kept for the caller to read.
package com.intellij.codeInsight.hint

import com.intellij.openapi.editor.Editor

class HintManager private constructor() {
    val errorHints: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    fun showErrorHint(@Suppress("UNUSED_PARAMETER") editor: Editor, text: String) {
        errorHints += text
    }

    companion object {
        private val instance = HintManager()

        @JvmStatic
        fun getInstance(): HintManager = instance
    }
}
