// Stand-in for the IntelliJ Platform: how an item is shown in lists and trees.
package com.intellij.navigation

import javax.swing.Icon

interface ItemPresentation {
    val presentableText: String?
    val locationString: String? get() = null
    fun getIcon(unused: Boolean): Icon? = null
}
