/*
 * Zero-argument function that resolves a document URI to a document in the project and converts an
 * offset and a text range into a server Position and Range, using the configuration's position
 * encoding.
 */
package dev.j_a.ide.lsp.features.references.symbol

import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.uri.DocumentUri
import dev.j_a.ide.lsp.positionEncoding.toRange
import org.eclipse.lsp4j.Position
import org.eclipse.lsp4j.Range

/** Position of the offset and range of the text range in the document, or null if the document isn't found. */
internal class PositionRangeLambda(
  private val documentUri: DocumentUri,
  private val project: Project,
  private val configuration: LanguageServerConfiguration<*>,
  private val offset: Int,
  private val range: TextRange
) : Function0<Pair<Position, Range>?> {
  override fun invoke(): Pair<Position, Range>? {
    // When the URI has no document, nothing is converted and the whole result is null, so callers
    // must handle a missing pair.
    val document: Document =
      documentUri.findDocument(project)
     ?: return null
    // Both conversions use the same document and encoding, so the position and range agree with
    // each other.
    return Pair(
      configuration.positionEncoding.toPosition(
        document,
        offset
      ),
      toRange(
        configuration.positionEncoding,
        document,
        range
      )
    )
  }
}
