// Stand-in for the IntelliJ Platform: the UI DSL (panels of rows of cells), thin holders of what is put in.
package com.intellij.ui.dsl.builder

import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.components.JBTextField
import javax.swing.JComponent

class Cell<out T : JComponent>(val component: T)

fun <T : JBTextField> Cell<T>.bindText(getter: () -> String, setter: (String) -> Unit) =
    apply { component.text = getter() }

class Row internal constructor(private val panel: DialogPanel) {
    fun textField() = Cell(JBTextField()).also { panel.add(it.component) }
}

class Panel internal constructor(private val panel: DialogPanel) {
    fun row(init: Row.() -> Unit) = Row(panel).apply(init)
}

fun panel(init: Panel.() -> Unit) = DialogPanel().also { Panel(it).init() }
