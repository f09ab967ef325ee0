/*
 * Lazily pairs a PSI element's virtual file with its start offset, or gives null when the file has
 * none.
 */
package dev.j_a.ide.lsp.features.references.usage

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement

internal class FileOffsetProvider(
    private val element: PsiElement,
) : () -> Pair<VirtualFile, Int>? {

    override fun invoke(): Pair<VirtualFile, Int>? =
        element.containingFile.virtualFile?.let { it to element.textRange.startOffset }
}
