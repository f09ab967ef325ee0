// Stand-in for the IntelliJ Platform: a hyperlink in a console.
package com.intellij.execution.filters

import com.intellij.openapi.project.Project
import com.intellij.ui.awt.RelativePoint

abstract class HyperlinkInfoBase {
    abstract fun navigate(project: Project, hyperlinkLocationPoint: RelativePoint?)
}
