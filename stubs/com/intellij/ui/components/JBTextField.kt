// Stand-in for the IntelliJ Platform: the platform's text field.
package com.intellij.ui.components

import javax.swing.JTextField

open class JBTextField : JTextField()
