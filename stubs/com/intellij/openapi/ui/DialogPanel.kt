// Stand-in for the IntelliJ Platform: a panel of the UI DSL that resets from and applies to its bindings.
package com.intellij.openapi.ui

import javax.swing.JPanel

open class DialogPanel(private val reset: () -> Unit = {}, private val apply: () -> Unit = {}) : JPanel() {
    fun reset() = reset.invoke()
    fun apply() = apply.invoke()
}
