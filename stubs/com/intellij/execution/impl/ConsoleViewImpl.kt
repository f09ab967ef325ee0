// Stand-in for the IntelliJ Platform: the console view; holds its text and the offset it was scrolled to.
package com.intellij.execution.impl

import com.intellij.execution.ui.*
import com.intellij.openapi.project.Project

class ConsoleViewImpl(project: Project, viewer: Boolean) : ConsoleView {
    private val content = StringBuilder()
    val text: String get() = content.toString()
    var scrolledTo = -1
        private set
    override fun print(text: String, contentType: ConsoleViewContentType) { content.append(text) }

    fun scrollTo(offset: Int) { scrolledTo = offset.coerceIn(0, content.length) }
}
