// Stand-in for the IntelliJ Platform: the refactoring message bundle (the key stands for its text).
package com.intellij.refactoring

object RefactoringBundle {
    @JvmStatic
    fun message(key: String, vararg params: Any?): String =
        if (params.isEmpty()) key else "$key ${params.joinToString(" ")}"
}
