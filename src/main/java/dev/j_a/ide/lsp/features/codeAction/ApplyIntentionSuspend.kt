package dev.j_a.ide.lsp.features.codeAction

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

/**
 * Coroutine body that runs [LanguageServerPlaceholderIntention.applyIntention] for the
 * captured project, file and editor.
 */
internal class ApplyIntentionSuspend(
    private val intention: LanguageServerPlaceholderIntention,
    private val project: Project,
    private val file: PsiFile,
    private val editor: Editor,
) {
    suspend operator fun invoke() {
        intention.applyIntention(project, file, editor)
    }
}
