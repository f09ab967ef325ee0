/*
 * Yields the file that contains the element being searched, looked up again each time the function
 * is invoked.
 */
package dev.j_a.ide.lsp.features.implementation

import com.intellij.psi.PsiFile
import com.intellij.psi.search.searches.DefinitionsScopedSearch

internal class ContainingFileSupplier(private val parameters: DefinitionsScopedSearch.SearchParameters) :
    () -> PsiFile {
    override fun invoke(): PsiFile {
        return parameters.element.containingFile
    }
}
