// Stand-in for the IntelliJ Platform: the console view; holds its text and the offset it was scrolled to.
package com.intellij.execution.impl

import com.intellij.execution.ui.ConsoleView
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.openapi.project.Project

class ConsoleViewImpl(val project: Project, @Suppress("UNUSED_PARAMETER") viewer: Boolean) : ConsoleView {
    private val content = StringBuilder()
    val text: String get() = content.toString()
    var scrolledTo: Int = -1
        private set

    override fun print(text: String, contentType: ConsoleViewContentType) { content.append(text) }

    fun scrollTo(offset: Int) { scrolledTo = offset.coerceIn(0, content.length) }
}
