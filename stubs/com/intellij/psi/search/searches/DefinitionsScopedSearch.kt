// Stand-in for the IntelliJ Platform: the search for the definitions (implementations) of an element.
package com.intellij.psi.search.searches

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.psi.PsiElement
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.SearchScope
import com.intellij.util.AbstractQuery
import com.intellij.util.Processor
import com.intellij.util.Query
import com.intellij.util.QueryExecutor

object DefinitionsScopedSearch {
    val EP_NAME = ExtensionPointName.create<QueryExecutor<PsiElement, SearchParameters>>("com.intellij.definitionsScopedSearch")

    class SearchParameters(val element: PsiElement, val scope: SearchScope = GlobalSearchScope.allScope(element.project)) {
        val project get() = element.project
    }

    /** Asks every registered executor until one stops. */
    @JvmStatic
    fun search(element: PsiElement): Query<PsiElement> = object : AbstractQuery<PsiElement>() {
        override fun processResults(consumer: Processor<in PsiElement>): Boolean =
            EP_NAME.extensionList.all { it.execute(SearchParameters(element), consumer) }
    }
}
