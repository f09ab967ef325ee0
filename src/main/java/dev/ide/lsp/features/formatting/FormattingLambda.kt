package dev.ide.lsp.features.formatting

import com.intellij.openapi.application.readAction
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import kotlinx.coroutines.coroutineScope
import org.eclipse.lsp4j.FormattingOptions
import org.eclipse.lsp4j.Range

/**
 * Reads the editor settings and, if the provider has a session, the [Range] under
 * [readAction], builds the [FormattingOptions] and hands everything to the formatting
 * run inside a [coroutineScope].
 */
internal class FormattingLambda(
    private val provider: FormattingProvider,
    private val configuration: LanguageServerConfiguration<*>,
    private val file: VirtualFile,
    private val fileType: FileType,
    private val project: Project,
) {
    suspend operator fun invoke() {
        val settings = readAction(ReadEditorSettingsAction(file, provider, fileType))
        // Without a session no range is resolved, so the whole document is formatted.
        val range =
            if (provider.session() == null) null
            else readAction(ResolveFormattingRangeAction(project, provider, configuration))
        val options =
            FormattingOptions().apply {
                tabSize = settings.tabSize()
                setInsertSpaces(!settings.useTabs())
                isTrimTrailingWhitespace = settings.trimTrailingWhitespace()
                isTrimFinalNewlines = settings.trimFinalNewlines()
                isInsertFinalNewline = settings.insertFinalNewline()
            }
        configuration.descriptor.clientCustomization.formattingSupport.customize(options)
        coroutineScope {
            ApplyFormattingLambda(
                provider = provider,
                configuration = configuration,
                range = range,
                settings = settings,
                options = options,
                project = project,
            )
                .invoke(this)
        }
    }
}
