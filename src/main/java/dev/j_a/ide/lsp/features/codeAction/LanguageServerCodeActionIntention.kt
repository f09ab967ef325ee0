/*
 * Runs a server's code action or command as an intention: invoke looks up the server configuration
 * again, then applies the action through applyCodeAction under blocking progress.
 */
package dev.j_a.ide.lsp.features.codeAction

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.command.writeCommandAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.Project
import com.intellij.platform.ide.progress.runWithModalProgressBlocking
import com.intellij.psi.PsiFile
import dev.ide.lsp.impl.WorkspaceEditApplier
import dev.j_a.ide.lsp.api.*
import org.eclipse.lsp4j.*
import org.eclipse.lsp4j.jsonrpc.messages.Either

/** One code action of a language server (a diagnostic's quick fix) offered as an intention. */
class LanguageServerCodeActionIntention(private val configurationId: LanguageServerConfigurationId, val action: Either<Command, CodeAction>) :
    IntentionAction {
    override fun getText(): String = titleOf(action)
    /**
     * Always available, whatever the editor or file.
     */
    override fun isAvailable(project: Project, editor: Editor?, file: PsiFile?): Boolean = true

    override fun invoke(project: Project, editor: Editor?, file: PsiFile?) {
        val configuration = configurationId.find(project) ?: return
        // On the dispatch thread the work runs under modal progress; elsewhere it blocks the
        // calling thread cancellably. If the configuration is no longer found, the call ends
        // silently.
        if (ApplicationManager.getApplication().isDispatchThread) runWithModalProgressBlocking(project, getText()) { applyCodeAction(project, configuration, action) }
        else runBlockingCancellable { applyCodeAction(project, configuration, action) }
    }
}

internal fun titleOf(action: Either<Command, CodeAction>): String = if (action.isLeft) action.left.title else action.right.title

/** Applies the edit of a code action and then runs its command (the server may answer with `workspace/applyEdit`). */
internal suspend fun applyCodeAction(project: Project, configuration: LanguageServerConfiguration<*>, action: Either<Command, CodeAction>) {
    // The edit goes first, inside one write command named after the action.
    if (action.isRight) action.right.edit?.let { writeCommandAction(project, titleOf(action)) { WorkspaceEditApplier.applyEdit(configuration.positionEncoding, it) } }
    // The elvis binds to the CodeAction branch, so a CodeAction without a command returns here
    // after its edit.
    val command = if (action.isLeft) action.left else action.right.command ?: return
    // The result of executeCommand is not used here.
    configuration.sendRequestAsync { it.workspaceService.executeCommand(ExecuteCommandParams(command.command, command.arguments)) }
}
