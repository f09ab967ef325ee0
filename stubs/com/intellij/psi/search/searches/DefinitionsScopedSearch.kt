// Stand-in for the IntelliJ Platform: the search for the definitions (implementations) of an element.
package com.intellij.psi.search.searches

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.psi.PsiElement
import com.intellij.psi.search.*
import com.intellij.util.*

object DefinitionsScopedSearch {
    private val EP_NAME = ExtensionPointName.create<QueryExecutor<PsiElement, SearchParameters>>("com.intellij.definitionsScopedSearch")

    class SearchParameters(val element: PsiElement, val scope: SearchScope = GlobalSearchScope.allScope(element.project))

    fun search(element: PsiElement): Query<PsiElement> = object : AbstractQuery<PsiElement>() {
        override fun processResults(consumer: Processor<in PsiElement>) = EP_NAME.extensionList.all { it.execute(SearchParameters(element), consumer) }
    }
}
