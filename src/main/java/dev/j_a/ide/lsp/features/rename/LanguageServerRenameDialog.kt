/*
 * Dialog that asks for a new name for a language-server rename at a document position. canRun
 * rejects an unchanged name or one the configuration's rename support flags, and confirming only
 * closes the dialog, leaving the result in newName.
 */
package dev.j_a.ide.lsp.features.rename

import com.intellij.openapi.options.ConfigurationException
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.refactoring.RefactoringBundle
import com.intellij.refactoring.ui.RefactoringDialog
import com.intellij.ui.dsl.builder.panel
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import org.eclipse.lsp4j.Position
import org.eclipse.lsp4j.TextDocumentIdentifier
import javax.swing.JComponent

class LanguageServerRenameDialog internal constructor(
    project: Project,
    val configuration: LanguageServerConfiguration<*>,
    private val oldName: String,
    val documentIdentifier: TextDocumentIdentifier,
    val position: Position,
) : RefactoringDialog(project, true), DumbAware {
    /**
     * Volatile so a write through the internal setter is visible to validation reads made on
     * another thread.
     */
    @Volatile
    lateinit var newName: String
        internal set

    init {
        title = RefactoringBundle.message(titleKey)
        init()
        validateButtonsAsync()

        // Starts equal to the old name, so canRun rejects the dialog until the name is edited.
        newName = oldName
    }

    override fun canRun() {
        val renameSupport = configuration.descriptor.clientCustomization.renameSupport

        if (oldName == newName)
            throw ConfigurationException("")

        // A non-null message rejects the name and is shown as HTML.
        renameSupport.getValidationMessage(oldName, newName)?.run {
            throw ConfigurationException(this).withHtmlMessage()
        }
    }

    override fun hasPreviewButton(): Boolean = false

    override fun createCenterPanel(): JComponent = panel(RenameDialogPanel(this))

    /**
     * Performs no rename itself.
     */
    override fun doAction(): Unit = close(DialogWrapper.OK_EXIT_CODE)

    companion object {
        @Suppress("MayBeConstant")
        private val titleKey: String = ""
    }
}
