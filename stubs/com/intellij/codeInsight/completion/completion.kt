// Stand-in for the IntelliJ Platform: code completion (contributors, the result set and inserting an item).
package com.intellij.codeInsight.completion

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.openapi.editor.*
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

abstract class CompletionContributor {
    open fun fillCompletionVariants(parameters: CompletionParameters, result: CompletionResultSet) {}
}

class CompletionParameters(val editor: Editor, val originalFile: PsiFile, val offset: Int)

class PrefixMatcher(val prefix: String)

class CompletionResultSet(private val prefixMatcher: PrefixMatcher, private val sink: MutableList<Pair<LookupElement, String>> = mutableListOf()) {
    val elements: List<Pair<LookupElement, String>> get() = sink

    fun addElement(element: LookupElement) {
        // Filters by a case-insensitive startsWith only, while the platform's default matcher also
        // accepts camel-hump matches.
        if (element.lookupString.startsWith(prefixMatcher.prefix, ignoreCase = true)) sink.add(element to prefixMatcher.prefix)
    }

    fun withPrefixMatcher(prefix: String): CompletionResultSet = CompletionResultSet(PrefixMatcher(prefix), sink)
}

fun interface InsertHandler<T : LookupElement> {
    fun handleInsert(context: InsertionContext, item: T)
}

class InsertionContext(val project: Project, val editor: Editor, val file: PsiFile, val startOffset: Int, val tailOffset: Int) {
    val document: Document get() = editor.document
}
