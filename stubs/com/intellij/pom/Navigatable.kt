// Stand-in for the IntelliJ Platform: something the user can navigate to.
package com.intellij.pom

interface Navigatable {
    fun navigate(requestFocus: Boolean) {}
    fun canNavigate(): Boolean = false
}
