package dev.ide.lsp.impl

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.psi.PsiManager

/** Restarts highlighting of the file at [filePath] (a document URI), if it is known to the project. */
internal class RefreshAction(private val filePath: String, private val handler: EditorRefreshHandler) : () -> Unit {
    override fun invoke() {
        val project = EditorRefreshHandler.getProject(handler)
        val file = VirtualFileManager.getInstance().findFileByUrl(filePath) ?: return
        DaemonCodeAnalyzer.getInstance(project).restart(PsiManager.getInstance(project).findFile(file) ?: return)
    }
}
