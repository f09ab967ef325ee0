// Stand-in for the IntelliJ Platform: contributors of "Go to Class" and "Go to Symbol" (names first, then items by name).
package com.intellij.navigation

import com.intellij.psi.search.GlobalSearchScope
import com.intellij.util.Processor
import com.intellij.util.indexing.FindSymbolParameters
import com.intellij.util.indexing.IdFilter

interface ChooseByNameContributor

interface ChooseByNameContributorEx : ChooseByNameContributor {
    fun processNames(processor: Processor<in String>, scope: GlobalSearchScope, filter: IdFilter?)
    fun processElementsWithName(name: String, processor: Processor<in NavigationItem>, parameters: FindSymbolParameters)
}

interface GotoClassContributor : ChooseByNameContributorEx {
    fun getQualifiedName(item: NavigationItem): String?
    fun getQualifiedNameSeparator(): String?
}
