// Stand-in for the IntelliJ Platform: background tasks (each run on a pooled thread) and their progress indicators.
package com.intellij.openapi.progress

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.progress.impl.CoreProgressManager
import com.intellij.openapi.project.Project

class ProgressIndicator internal constructor(val title: String) {
    @Volatile var text: String? = null
    @Volatile var fraction = 0.0
    @Volatile var isCanceled = false
        private set

    fun cancel() { isCanceled = true }
}

abstract class Task(val title: String) {
    abstract fun run(indicator: ProgressIndicator)

    /**
     * Ignores project and canBeCancelled; the platform uses them for its progress UI and cancel
     * button.
     */
    abstract class Backgroundable(project: Project?, title: String, canBeCancelled: Boolean) : Task(title)
}

object ProgressManager {
    @JvmStatic fun getInstance() = this

    fun run(task: Task) {
        val indicator = ProgressIndicator(task.title).also { CoreProgressManager.indicators += it }
        ApplicationManager.getApplication().executeOnPooledThread(Runnable { try { task.run(indicator) } finally { CoreProgressManager.indicators -= indicator } })
    }
}
