/*
 * Gives the IDE's highlight-usages feature a language-server handler for main editors whose file
 * at least one configured server can serve document highlights for. Being DumbAware, the factory
 * is also used while indexes are being built. In every other case it returns null and offers no
 * handler.
 */
package dev.ide.lsp.features.documentHighlight

import com.intellij.codeInsight.highlighting.HighlightUsagesHandlerBase
import com.intellij.codeInsight.highlighting.HighlightUsagesHandlerFactory
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorKind
import com.intellij.openapi.project.DumbAware
import com.intellij.psi.PsiFile

import dev.j_a.ide.lsp.api.LanguageServerManager
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeatures
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatures

class LanguageServerHighlightUsagesFactory : HighlightUsagesHandlerFactory, DumbAware {
    override fun createHighlightUsagesHandler(
        editor: Editor,
        file: PsiFile,
    ): HighlightUsagesHandlerBase<*>? {
        // Other editor kinds, such as previews, diffs and consoles, never get this handler.
        if (editor.editorKind != EditorKind.MAIN_EDITOR) return null
        // An editor can have no project, so the PSI file's project is used instead.
        val project = editor.project ?: file.project
        val manager = LanguageServerManager.getInstance(project)
        // Only offer a handler when at least one server supports document highlights for this file
        if (manager.serverConfigurations().any { conf ->
                conf.isSupported(
                    file.virtualFile,
                    ServerFeatures.TextDocument.documentHighlight,
                    ClientFeatures.TextDocument.documentHighlight,
                )
            }
        ) {
            return LanguageServerHighlightUsagesHandler(editor, file)
        }
        return null
    }
}
