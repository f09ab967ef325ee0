// Stand-in for the IntelliJ Platform: an item that "Go to" popups list and navigate to.
package com.intellij.navigation

import com.intellij.pom.Navigatable

interface NavigationItem : Navigatable {
    val name: String?
    val presentation: ItemPresentation?
}
