/*
 * Resolves a documentation target's stored file range into an LSP document URI and position, then
 * asks the target for the documentation at that spot. The file and range come from one read action
 * and the position from another, and the object is invoked as a suspend function. It returns null
 * when the project is disposed or when the file, range, configuration or virtual file is missing.
 */
package dev.j_a.ide.lsp.features.documentation

import com.intellij.openapi.application.readAction
import com.intellij.platform.backend.documentation.DocumentationResult
import com.intellij.util.concurrency.ThreadingAssertions
import dev.j_a.ide.lsp.api.uri.DocumentUri

/**
 * Loads a language server hover response and prepares the IDE documentation payload.
 */
internal class DocumentationLoadLambda(
    private val target: AsyncLanguageServerDocumentationTarget,
) : suspend () -> DocumentationResult.Documentation? {

  override suspend fun invoke(): DocumentationResult.Documentation? {
    // Must be called outside a read lock, because the read actions below acquire their own.
    ThreadingAssertions.assertNoReadAccess()

    val project = target.psiRangePointer.project
    // File and range are read together in one read action so both describe the same pointer state.
    val (psiFile, range) = readAction { target.psiRangePointer.dereference() to target.psiRangePointer.range }
    val configuration = target.configurationId.find(project)

    if (project.isDisposed || psiFile == null || range == null || configuration == null) {
      return null
    }

    val textDocument = psiFile.fileDocument
    val virtualFile = psiFile.virtualFile ?: return null
    val uri = DocumentUri.of(virtualFile)

    val customization = configuration.descriptor.clientCustomization.documentationSupport
    // The server's documentation customization picks the request offset from the range's start and
    // end offsets.
    val offset =
        customization.getDocumentationTargetRequestOffset(range.startOffset, range.endOffset)

    // Converting the offset reads the document, so it runs under a read action with the
    // configuration's position encoding.
    val position =
        readAction {
          configuration.positionEncoding.toPosition(
              textDocument,
              offset,
          )
        }

    // The file's language and extension are passed along for rendering the result.
    return target.cachedDocumentation(
        project,
        configuration,
        uri,
        position,
        psiFile.language,
        virtualFile.extension,
    )
  }

}
