// Stand-in for the IntelliJ Platform: the rename action's renamers and the factories that offer them.
package com.intellij.refactoring.rename

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.extensions.ExtensionPointName

interface Renamer {
    fun getPresentableText(): String
    fun performRename()
}

interface RenamerFactory {
    fun createRenamers(dataContext: DataContext): Collection<Renamer>

    companion object {
        val EP_NAME = ExtensionPointName.create<RenamerFactory>("com.intellij.renamerFactory")
    }
}
