// Stand-in for the IntelliJ Platform: live templates (text with variables the caret tabs through) and starting them.
package com.intellij.codeInsight.template

import com.intellij.codeInsight.template.impl.TemplateManagerImpl
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project

abstract class Expression {
    abstract fun calculateResult(): String?
}

abstract class Template

abstract class TemplateManager {
    abstract fun createTemplate(key: String, group: String): Template
    abstract fun startTemplate(editor: Editor, template: Template)

    companion object {
        @JvmStatic fun getInstance(project: Project): TemplateManager = TemplateManagerImpl
    }
}
