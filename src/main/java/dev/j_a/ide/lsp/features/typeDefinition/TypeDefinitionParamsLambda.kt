package dev.j_a.ide.lsp.features.typeDefinition

import com.intellij.openapi.editor.Document
import com.intellij.openapi.vfs.VirtualFile

import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.uri.DocumentUri

import org.eclipse.lsp4j.TypeDefinitionParams

/**
 * Computes type definition request parameters in a lambda.
 *
 * @property file The file to compute params for.
 * @property configuration LS configuration for position encoding.
 * @property document The document for position encoding.
 * @property offset The offset to compute position for.
 */
internal class TypeDefinitionParamsLambda(
    private val file: VirtualFile,
    private val configuration: LanguageServerConfiguration<*>,
    private val document: Document,
    private val offset: Int
) : () -> TypeDefinitionParams {
    override fun invoke(): TypeDefinitionParams = TypeDefinitionParams(
        /* textDocument = */ DocumentUri.of(file).asIdentifier(),
        /* position = */ configuration.positionEncoding.toPosition(document, offset)
    )
}
