package dev.j_a.ide.lsp.features.codeAction

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.readAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.platform.ide.progress.runWithModalProgressBlocking
import com.intellij.psi.PsiFile
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.LanguageServerManager
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeatures
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatures
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.eclipse.lsp4j.CodeAction
import org.eclipse.lsp4j.CodeActionContext
import org.eclipse.lsp4j.CodeActionParams
import org.eclipse.lsp4j.Command
import org.eclipse.lsp4j.jsonrpc.messages.Either

/**
 * The intention that stands for the code actions of the language servers at the caret: invoked, it asks the
 * servers for them (`textDocument/codeAction`), lets the user choose one and applies it.
 */
class LanguageServerPlaceholderIntention : IntentionAction {
    override fun getText(): String = "Language server code actions"
    override fun getFamilyName(): String = getText()
    override fun startInWriteAction(): Boolean = false

    override fun isAvailable(project: Project, editor: Editor?, file: PsiFile?): Boolean {
        val virtualFile = file?.virtualFile ?: return false
        return editor != null && configurations(project, virtualFile).isNotEmpty()
    }

    override fun invoke(project: Project, editor: Editor?, file: PsiFile?) {
        if (editor == null || file == null) return
        if (ApplicationManager.getApplication().isDispatchThread) {
            runWithModalProgressBlocking(project, getText()) { ApplyIntentionSuspend(this@LanguageServerPlaceholderIntention, project, file, editor)() }
        } else {
            runBlockingCancellable { ApplyIntentionSuspendRetry(this@LanguageServerPlaceholderIntention, project, file, editor)() }
        }
    }

    suspend fun applyIntention(project: Project, file: PsiFile, editor: Editor) {
        val actions = codeActionsAtCaret(project, file, editor)
        if (actions.isEmpty()) return
        val titles = actions.map { titleOf(it.second) }.toTypedArray()
        val index = if (actions.size == 1) 0 else withContext(Dispatchers.EDT) {
            Messages.showChooseDialog(project, getText(), getText(), null, titles, titles[0])
        }
        val (configuration, action) = actions.getOrNull(index) ?: return
        applyCodeAction(project, configuration, action)
    }

    /** The code actions of every server at the caret's range (the descriptor's `codeActionSupport` chooses it). */
    suspend fun codeActionsAtCaret(project: Project, file: PsiFile, editor: Editor): List<Pair<LanguageServerConfiguration<*>, Either<Command, CodeAction>>> {
        val virtualFile = file.virtualFile ?: return emptyList()
        val document = readAction(DocumentLookupLambda(project, file)) ?: return emptyList()
        val identifier = readAction(DocumentIdentifierLambda(file)) ?: return emptyList()
        val offset = readAction(CaretOffsetLambda(editor))
        return configurations(project, virtualFile).flatMap { configuration ->
            val range = readAction(CodeActionRangeLambda(configuration, document, offset, file))
            val params = CodeActionParams(identifier, range, CodeActionContext(emptyList()))
            configuration.sendRequestAsync(SuspendingCodeActionRequest(params)::invoke).orEmpty().map { configuration to it }
        }
    }

    private fun configurations(project: Project, file: com.intellij.openapi.vfs.VirtualFile) =
        LanguageServerManager.getInstance(project).findServerConfigurations {
            it.isSupported(file, ServerFeatures.TextDocument.codeAction, ClientFeatures.TextDocument.codeAction)
        }
}
