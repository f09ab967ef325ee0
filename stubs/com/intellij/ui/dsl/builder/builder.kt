// Stand-in for the IntelliJ Platform: the UI DSL (panels of rows of cells), thin holders of what is put in.
package com.intellij.ui.dsl.builder

import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.components.JBTextField
import javax.swing.JComponent

class Cell<out T : JComponent>(val component: T) {
    internal var onReset: () -> Unit = {}
    internal var onApply: () -> Unit = {}
}

/** Binds the field's text: [getter] fills it on reset, [setter] takes it on apply. */
fun <T : JBTextField> Cell<T>.bindText(getter: () -> String, setter: (String) -> Unit): Cell<T> = apply {
    onReset = { component.text = getter() }
    onApply = { setter(component.text) }
}

class Row internal constructor(val label: String) {
    val cells = mutableListOf<Cell<JComponent>>()

    fun textField(): Cell<JBTextField> = Cell(JBTextField()).also { cells += it }
}

class Panel internal constructor() {
    val rows = mutableListOf<Row>()

    fun row(label: String = "", init: Row.() -> Unit): Row = Row(label).also { rows += it; it.init() }
}

fun panel(init: Panel.() -> Unit): DialogPanel {
    val content = Panel().apply(init)
    val cells = content.rows.flatMap { it.cells }
    return DialogPanel(reset = { cells.forEach { it.onReset() } }, apply = { cells.forEach { it.onApply() } })
        .also { cells.forEach { cell -> it.add(cell.component) } }
}
