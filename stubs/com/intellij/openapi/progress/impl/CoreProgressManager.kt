// Stand-in for the IntelliJ Platform: the indicators of the running tasks.
package com.intellij.openapi.progress.impl

import com.intellij.openapi.progress.ProgressIndicator
import java.util.concurrent.CopyOnWriteArrayList

object CoreProgressManager {
    internal val indicators = CopyOnWriteArrayList<ProgressIndicator>()

    @JvmStatic fun getCurrentIndicators(): List<ProgressIndicator> = indicators
}
