// Stand-in for the IntelliJ Platform: the platform's icon set, as named icons that paint nothing.
package com.intellij.icons

import com.intellij.openapi.ui.NamedIcon

object AllIcons {
    object Nodes {
        val Class = NamedIcon("Class")
        val Interface = NamedIcon("Interface")
        val Enum = NamedIcon("Enum")
        val Method = NamedIcon("Method")
        val Function = NamedIcon("Function")
        val Field = NamedIcon("Field")
        val Variable = NamedIcon("Variable")
        val Constant = NamedIcon("Constant")
        val Package = NamedIcon("Package")
        val Unknown = NamedIcon("Unknown")
    }
}
