/*
 * Supplies, on each call, the files currently open in editors of the project obtained from the
 * registrar.
 */
package dev.ide.lsp.impl

import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.vfs.VirtualFile

internal class OpenFilesGetter(
    private val registrar: ProjectFileRegistrar
) : () -> Array<VirtualFile> {

    override fun invoke(): Array<VirtualFile> =
        FileEditorManager.getInstance(registrar.getProject()).openFiles

}
