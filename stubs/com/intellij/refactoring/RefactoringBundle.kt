// Stand-in for the IntelliJ Platform: the refactoring message bundle (the key stands for its text).
package com.intellij.refactoring

object RefactoringBundle {
    fun message(key: String) = key
}
