// Stand-in for the IntelliJ Platform: the live template implementation and the state of a started template.
package com.intellij.codeInsight.template.impl

import com.intellij.codeInsight.template.*
import com.intellij.openapi.editor.*
import com.intellij.openapi.util.TextRange
import java.util.concurrent.ConcurrentHashMap

class ConstantNode(private val value: String) : Expression() {
    override fun calculateResult(): String = value
}

class Variable(val name: String, val defaultValueExpression: Expression, val isAlwaysStopAt: Boolean)

class TemplateImpl : Template() {
    val segments = mutableListOf<Pair<String, Boolean>>()
    val variables = mutableListOf<Variable>()
    fun addTextSegment(text: String) { segments += text to false }
    fun addVariableSegment(name: String) { segments += name to true }
    fun addVariable(name: String, expression: Expression, defaultValueExpression: Expression, isAlwaysStopAt: Boolean) {
        // The expression argument is dropped, so only the default value fills the variable's text.
        // IntelliJ keeps both and evaluates the expression.
        variables += Variable(name, defaultValueExpression, isAlwaysStopAt)
    }
}

class TemplateState internal constructor(private val editor: Editor, template: TemplateImpl, private val ranges: Map<String, RangeMarker>) {
    private val stops = template.variables.filter { it.isAlwaysStopAt && it.name in ranges }
    private var current = -1
    val currentVariableName: String? get() = stops.getOrNull(current)?.name

    fun getVariableRange(name: String): TextRange? = ranges[name]?.textRange

    fun nextTab(): Boolean {
        // Only moves the caret to the end of the variable. IntelliJ also selects the variable's
        // text, so typing replaces it.
        editor.caretModel.moveToOffset(ranges.getValue((stops.getOrNull(++current) ?: return false).name).endOffset)
        return true
    }
}

object TemplateManagerImpl : TemplateManager() {
    private val states = ConcurrentHashMap<Editor, TemplateState>()

    override fun createTemplate(key: String, group: String): Template = TemplateImpl()

    override fun startTemplate(editor: Editor, template: Template) {
        template as TemplateImpl
        val start = editor.caretModel.offset
        val text = StringBuilder()
        val found = LinkedHashMap<String, TextRange>()
        for ((segment, isVariable) in template.segments) {
            val value = if (!isVariable) segment else template.variables.firstOrNull { it.name == segment }?.defaultValueExpression?.calculateResult().orEmpty()
            if (isVariable) found.putIfAbsent(segment, TextRange(start + text.length, start + text.length + value.length))
            text.append(value)
        }
        editor.document.insertString(start, text)
        val state = TemplateState(editor, template, found.mapValues { editor.document.createRangeMarker(it.value) }).also { states[editor] = it }
        if (!state.nextTab()) editor.caretModel.moveToOffset(start + text.length)
    }

    @JvmStatic fun getTemplateState(editor: Editor): TemplateState? = states[editor]
}
