package dev.j_a.ide.lsp.features.codeAction

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

/** Second coroutine body that runs [LanguageServerPlaceholderIntention.applyIntention] with the same arguments as [ApplyIntentionSuspend]. */
internal class ApplyIntentionSuspendRetry(
    private val intention: LanguageServerPlaceholderIntention,
    private val project: Project,
    private val file: PsiFile,
    private val editor: Editor,
) {
    suspend operator fun invoke() {
        intention.applyIntention(project, file, editor)
    }
}
