/*
 * Applies the workspace edit carried in the request params, using the position encoding from the
 * client's configuration.
 */
package dev.ide.lsp.impl

import org.eclipse.lsp4j.ApplyWorkspaceEditParams

internal class ApplyEditAction(private val client: LspClientImpl, private val params: ApplyWorkspaceEditParams) {
    fun applyEdit() {
        WorkspaceEditApplier.applyEdit(client.configuration.positionEncoding, params.edit)
    }
}
