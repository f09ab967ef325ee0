// Stand-in for the IntelliJ Platform: the highlighting daemon; a restart is recorded for whoever looks.
package com.intellij.codeInsight.daemon

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import java.util.concurrent.CopyOnWriteArrayList

class DaemonCodeAnalyzer private constructor(project: Project) {
    val restarts = CopyOnWriteArrayList<PsiFile?>()

    fun restart() { restarts.add(null) }
    fun restart(file: PsiFile) { restarts.add(file) }

    companion object {
        @JvmStatic fun getInstance(project: Project): DaemonCodeAnalyzer = project.getService(DaemonCodeAnalyzer::class.java)
    }
}
