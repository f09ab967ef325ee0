// Stand-in for the IntelliJ Platform: items that "Go to Class" and "Go to Symbol" list, and their contributors.
package com.intellij.navigation

import com.intellij.pom.Navigatable
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.util.Processor
import com.intellij.util.indexing.*

interface NavigationItem : Navigatable {
    val name: String?
    val presentation: ItemPresentation?
}

interface ChooseByNameContributorEx {
    fun processNames(processor: Processor<in String>, scope: GlobalSearchScope, filter: IdFilter?)
    fun processElementsWithName(name: String, processor: Processor<in NavigationItem>, parameters: FindSymbolParameters)
}

/** A contributor that gets the typed pattern with the names' query. */
interface ChooseByNameContributorEx2 : ChooseByNameContributorEx {
    fun processNames(processor: Processor<in String>, parameters: FindSymbolParameters)
}

interface GotoClassContributor : ChooseByNameContributorEx {
    fun getQualifiedName(item: NavigationItem): String?
    fun getQualifiedNameSeparator(): String?
}
