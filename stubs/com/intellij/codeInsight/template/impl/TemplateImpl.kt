// Stand-in for the IntelliJ Platform: the live template implementation and the state of a started template.
package com.intellij.codeInsight.template.impl

import com.intellij.codeInsight.template.Expression
import com.intellij.codeInsight.template.Template
import com.intellij.codeInsight.template.TemplateManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.RangeMarker
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import java.util.concurrent.ConcurrentHashMap

class ConstantNode(private val value: String) : Expression() {
    override fun calculateResult(): String = value
}

class Variable(val name: String, val expression: Expression, val defaultValueExpression: Expression, val isAlwaysStopAt: Boolean) {
    override fun toString(): String = name
}

/** Segments are text or a variable's name; the order of [variables] is the order the caret tabs through them. */
class TemplateImpl(val key: String, val group: String) : Template() {
    val segments = mutableListOf<Pair<String, Boolean>>()
    val variables: MutableList<Variable> = mutableListOf()

    override fun addTextSegment(text: String) { segments.add(text to false) }
    override fun addVariableSegment(name: String) { segments.add(name to true) }
    override fun addVariable(name: String, expression: Expression, defaultValueExpression: Expression, isAlwaysStopAt: Boolean) {
        variables.add(Variable(name, expression, defaultValueExpression, isAlwaysStopAt))
    }
}

/** A started template: each variable's first segment is a range of the document; the caret tabs through them. */
class TemplateState internal constructor(val editor: Editor, val template: TemplateImpl, private val ranges: Map<String, RangeMarker>) {
    private val stops = template.variables.filter { it.isAlwaysStopAt && it.name in ranges }
    var currentVariableNumber: Int = -1
        private set
    val isFinished: Boolean get() = currentVariableNumber >= stops.size

    fun getVariableRange(name: String): TextRange? = ranges[name]?.textRange

    /** Moves to the next variable (selecting nothing: the caret goes to the end of its text); false when done. */
    fun nextTab(): Boolean {
        currentVariableNumber++
        val variable = stops.getOrNull(currentVariableNumber) ?: return false
        editor.caretModel.moveToOffset(ranges.getValue(variable.name).endOffset)
        return true
    }

    val currentVariableName: String? get() = stops.getOrNull(currentVariableNumber)?.name
}

class TemplateManagerImpl private constructor(val project: Project) : TemplateManager() {
    override fun createTemplate(key: String, group: String): Template = TemplateImpl(key, group)

    /** Inserts the template's text at the caret (variables take their default value) and goes to its first variable. */
    override fun startTemplate(editor: Editor, template: Template) {
        val impl = template as TemplateImpl
        val document = editor.document
        val start = editor.caretModel.offset
        val text = StringBuilder()
        val found = LinkedHashMap<String, TextRange>()
        for ((segment, isVariable) in impl.segments) {
            val value = if (isVariable) impl.variables.firstOrNull { it.name == segment }?.defaultValueExpression?.calculateResult().orEmpty() else segment
            if (isVariable && segment !in found) found[segment] = TextRange(start + text.length, start + text.length + value.length)
            text.append(value)
        }
        document.insertString(start, text)
        val ranges = found.mapValues { (_, range) -> document.createRangeMarker(range) }
        val offset = start + text.length
        val state = TemplateState(editor, impl, ranges)
        states[editor] = state
        if (!state.nextTab()) editor.caretModel.moveToOffset(offset)
    }

    companion object {
        private val instances = ConcurrentHashMap<Project, TemplateManagerImpl>()
        private val states = ConcurrentHashMap<Editor, TemplateState>()

        @JvmStatic
        fun getInstance(project: Project): TemplateManagerImpl = instances.computeIfAbsent(project) { TemplateManagerImpl(it) }

        @JvmStatic
        fun getTemplateState(editor: Editor): TemplateState? = states[editor]
    }
}
