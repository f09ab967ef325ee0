/*
 * Shows the colors that servers report for a file as inlays, and lets a click replace one. collect
 * runs on the file element and hands the whole document range, from 0 to its length, to one
 * collector for all servers that support document colors. handleColorInlayClick asks the user for
 * a new color and asks the server how to write it. It then applies the chosen presentation as one
 * undoable command.
 */
package dev.ide.lsp.features.documentColor

import com.intellij.codeInsight.hints.*
import com.intellij.openapi.command.writeCommandAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.Project
import com.intellij.psi.*
import com.intellij.ui.ColorChooserService
import dev.j_a.ide.lsp.api.*
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeatures
import dev.j_a.ide.lsp.api.descriptor.customization.ClientDocumentColorSupport
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatures
import org.eclipse.lsp4j.*
import java.awt.event.MouseEvent

/**
 * Shows the colors of the servers' `textDocument/documentColor` as inlays before each color;
 * clicking one picks a new color and applies the server's presentation of it.
 */
internal class DocumentColorInlayCollector(editor: Editor) : FactoryInlayHintsCollector(editor) {
    override fun collect(element: PsiElement, editor: Editor, sink: InlayHintsSink): Boolean {
        // Any element other than the file is skipped. Returning false ends the traversal, since
        // the whole text is collected at the file.
        val file = element as? PsiFile ?: return false
        val configurations = LanguageServerManager.getInstance(file.project).findServerConfigurations {
            it.isSupported(file.virtualFile, ServerFeatures.TextDocument.documentColor, ClientFeatures.TextDocument.colorProvider)
        }
        val document = editor.document
        // Blocks the collecting thread until the servers answer, while staying cancellable.
        if (configurations.isNotEmpty()) runBlockingCancellable {
            DocumentColorCollector(file.virtualFile, configurations, document, sink, 0, document.textLength, this@DocumentColorInlayCollector, file.project, editor).collect()
        }
        return false
    }

    fun handleColorInlayClick(
        project: Project, configurationId: LanguageServerConfigurationId, documentColorSupport: ClientDocumentColorSupport, editor: Editor,
        textDocument: TextDocumentIdentifier, colorInformation: ColorInformation, @Suppress("UNUSED_PARAMETER") mouseEvent: MouseEvent,
    ) {
        // A server that is no longer configured ends the click before any dialog opens.
        val configuration = LanguageServerManager.getInstance(project).findServerConfiguration(configurationId) ?: return
        // The dialog opens on the current color; cancelling it returns null, and nothing is sent.
        val color = ColorChooserService.getInstance().showDialog(project, null, "Choose Color", colorInformation.color.asJavaColor(), true) ?: return
        runBlockingCancellable {
            val presentations = configuration.sendRequestAsync(ColorPresentationRequest(textDocument, color, colorInformation)::invoke)
                ?: return@runBlockingCancellable
            // When the customization picks no presentation, the document stays as it is.
            val presentation = documentColorSupport.choosePresentation(presentations) ?: return@runBlockingCancellable
            writeCommandAction(project, "Choose Color") { ColorPresentationApplier(editor, presentation, configuration, colorInformation).applyPresentation() }
        }
    }
}
