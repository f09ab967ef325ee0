/*
 * Holds a project, an optional language, an optional file extension and a MarkupContent. When
 * invoked, it returns HTML produced by the markup support's renderer.
 */
package dev.j_a.ide.lsp.features.documentation

import com.intellij.lang.Language
import com.intellij.openapi.project.Project
import dev.j_a.ide.lsp.api.descriptor.customization.ClientMarkupSupport
import org.eclipse.lsp4j.MarkupContent

/**
 * Renders markdown markup content through the configured client markup support.
 */
internal class MarkdownRenderLambda(
    private val support: ClientMarkupSupport,
    private val project: Project,
    private val language: Language?,
    private val fileExtension: String?,
    private val content: MarkupContent,
) : () -> String {

  /**
   * Only the content's value reaches the renderer; its kind is not read here.
   */
  override fun invoke(): String =
      support.markupRenderer.convertMarkdownToHtml(
          project,
          language,
          fileExtension,
          content.value,
      )

}
