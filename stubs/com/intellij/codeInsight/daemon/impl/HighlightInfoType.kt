// Stand-in for the IntelliJ Platform: highlight info types (only the severities used).
package com.intellij.codeInsight.daemon.impl

import com.intellij.lang.annotation.HighlightSeverity

object HighlightInfoType {
    @JvmField val HIGHLIGHTED_REFERENCE_SEVERITY = HighlightSeverity("TEXT ATTRIBUTES")
}
