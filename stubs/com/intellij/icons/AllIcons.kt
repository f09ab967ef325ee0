// Stand-in for the IntelliJ Platform: the platform's icon set, as named 16x16 icons that paint nothing.
package com.intellij.icons

import java.awt.Component
import java.awt.Graphics
import javax.swing.Icon

class NamedIcon(val name: String) : Icon {
    override fun paintIcon(c: Component?, g: Graphics?, x: Int, y: Int) {}
    override fun getIconWidth(): Int = 16
    override fun getIconHeight(): Int = 16
    override fun toString(): String = name
}

object AllIcons {
    object Nodes {
        @JvmField val Class: Icon = NamedIcon("Class")
        @JvmField val Interface: Icon = NamedIcon("Interface")
        @JvmField val Enum: Icon = NamedIcon("Enum")
        @JvmField val Method: Icon = NamedIcon("Method")
        @JvmField val Function: Icon = NamedIcon("Function")
        @JvmField val Field: Icon = NamedIcon("Field")
        @JvmField val Variable: Icon = NamedIcon("Variable")
        @JvmField val Constant: Icon = NamedIcon("Constant")
        @JvmField val Package: Icon = NamedIcon("Package")
        @JvmField val Unknown: Icon = NamedIcon("Unknown")
    }
}
