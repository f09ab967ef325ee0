/*
 * Defers resolving a document URI against a project until invoked, returning the possibly null
 * document that findDocument gives.
 */
package dev.j_a.ide.lsp.features.references.usage

import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project
import dev.j_a.ide.lsp.api.uri.DocumentUri

internal class DocumentLookup(private val uri: DocumentUri, private val project: Project) : () -> Document? {

    override fun invoke(): Document? = uri.findDocument(project)
}
