/*
 * Offers one intention that collects code actions from every server supporting them for the file
 * and applies the one the user picks. codeActionsAtCaret reads the document, its identifier and
 * the caret offset, then asks each configuration. It pairs each answer with its configuration so
 * applyIntention can pass both to applyCodeAction.
 */
package dev.j_a.ide.lsp.features.codeAction

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.openapi.application.*
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.ide.progress.runWithModalProgressBlocking
import com.intellij.psi.PsiFile
import dev.j_a.ide.lsp.api.*
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeatures
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatures
import kotlinx.coroutines.*
import org.eclipse.lsp4j.*
import org.eclipse.lsp4j.jsonrpc.messages.Either

/** Stands for the servers' code actions at the caret: invoked, it asks for them, lets the user choose one and applies it. */
class LanguageServerPlaceholderIntention : IntentionAction {
    override fun getText(): String = "Language server code actions"

    /**
     * Needs an editor and at least one configuration that supports code actions for the file on
     * both the server side and the client side.
     */
    override fun isAvailable(project: Project, editor: Editor?, file: PsiFile?): Boolean =
        editor != null && file?.virtualFile?.let { configurations(project, it).isNotEmpty() } == true

    override fun invoke(project: Project, editor: Editor?, file: PsiFile?) {
        if (editor == null || file == null) return
        if (ApplicationManager.getApplication().isDispatchThread) {
            // Modal progress on the dispatch thread, otherwise a cancellable blocking call.
            runWithModalProgressBlocking(project, getText()) { ApplyIntentionSuspend(this@LanguageServerPlaceholderIntention, project, file, editor)() }
        } else {
            runBlockingCancellable { ApplyIntentionSuspend(this@LanguageServerPlaceholderIntention, project, file, editor)() }
        }
    }

    suspend fun applyIntention(project: Project, file: PsiFile, editor: Editor) {
        // No actions means no dialog and nothing applied.
        val actions = codeActionsAtCaret(project, file, editor).ifEmpty { return }
        val titles = actions.map { titleOf(it.second) }.toTypedArray()
        // A single action is applied without asking; otherwise the chooser runs on the EDT, and
        // getOrNull below turns an index outside the list into a silent return.
        val index = if (actions.size == 1) 0 else withContext(Dispatchers.EDT) { Messages.showChooseDialog(project, getText(), getText(), null, titles, titles[0]) }
        val (configuration, action) = actions.getOrNull(index) ?: return
        applyCodeAction(project, configuration, action)
    }

    /** The code actions of every server at the range that the descriptor's `codeActionSupport` gives for the caret. */
    suspend fun codeActionsAtCaret(project: Project, file: PsiFile, editor: Editor): List<Pair<LanguageServerConfiguration<*>, Either<Command, CodeAction>>> {
        val virtualFile = file.virtualFile ?: return emptyList()
        val document = readAction(DocumentLookupLambda(project, file)) ?: return emptyList()
        // Each read takes its own read action; a missing document or identifier gives no actions.
        val identifier = readAction(DocumentIdentifierLambda(file)) ?: return emptyList()
        val offset = readAction(CaretOffsetLambda(editor))
        return configurations(project, virtualFile).flatMap { configuration ->
            val params = CodeActionParams(identifier, readAction(CodeActionRangeLambda(configuration, document, offset, file)), CodeActionContext(emptyList()))
            // Servers are asked one after another; a null answer counts as no actions.
            configuration.sendRequestAsync(SuspendingCodeActionRequest(params)::invoke).orEmpty().map { configuration to it }
        }
    }

    private fun configurations(project: Project, file: VirtualFile) = LanguageServerManager.getInstance(project).findServerConfigurations {
        it.isSupported(file, ServerFeatures.TextDocument.codeAction, ClientFeatures.TextDocument.codeAction)
    }
}
