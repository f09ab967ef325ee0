/*
 * Turns a server Location into a PSI file plus an IDE text range, using the configured position
 * encoding against that file's document.
 */
package dev.j_a.ide.lsp.features.references.usage

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.uri.DocumentUri
import dev.j_a.ide.lsp.positionEncoding.rangeToTextRange
import org.eclipse.lsp4j.Location

internal class LocationToFileRange(
    private val location: Location,
    private val project: Project,
    private val configuration: LanguageServerConfiguration<*>,
) : () -> Pair<PsiFile, TextRange>? {

    override fun invoke(): Pair<PsiFile, TextRange>? {
        // A URI that resolves to no PSI file in the project yields null rather than a pair.
        val file = DocumentUri.of(location.uri).findPsiFile(project) ?: return null
        return file to rangeToTextRange(configuration.positionEncoding, file.fileDocument, location.range)
    }
}
