// Stand-in for the IntelliJ Platform: a console view (thin holder of its text).
package com.intellij.execution.ui

interface ConsoleView {
    fun print(text: String, contentType: ConsoleViewContentType)
}

class ConsoleViewContentType private constructor(val name: String) {
    companion object {
        @JvmField val NORMAL_OUTPUT = ConsoleViewContentType("NORMAL_OUTPUT")
    }
}
