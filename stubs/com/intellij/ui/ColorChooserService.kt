// Stand-in for the IntelliJ Platform: the color chooser dialog, answered by the color a test set.
package com.intellij.ui

import com.intellij.openapi.project.Project
import java.awt.*

object ColorChooserService {
    @Volatile
    var testAnswer: Color? = null

    fun showDialog(project: Project?, parent: Component?, caption: String?, preselectedColor: Color?, enableOpacity: Boolean): Color? = testAnswer

    @JvmStatic
    fun getInstance(): ColorChooserService = this
}
