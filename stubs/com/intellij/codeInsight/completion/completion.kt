// Stand-in for the IntelliJ Platform: code completion (contributors, the result set and inserting an item).
package com.intellij.codeInsight.completion

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

/** Fills the completion variants at the caret (extension point `com.intellij.completion.contributor`). */
abstract class CompletionContributor {
    open fun fillCompletionVariants(parameters: CompletionParameters, result: CompletionResultSet) {}
}

class CompletionParameters(val editor: Editor, val originalFile: PsiFile, val offset: Int)

/** Matches items by the text typed before the caret: case-insensitive prefix. */
open class PrefixMatcher(val prefix: String) {
    open fun prefixMatches(name: String): Boolean = name.startsWith(prefix, ignoreCase = true)
    open fun prefixMatches(element: LookupElement): Boolean = prefixMatches(element.lookupString)
}

/** Takes the items that match its prefix; the items of every result set of one completion go to one list. */
class CompletionResultSet(val prefixMatcher: PrefixMatcher, private val sink: MutableList<Pair<LookupElement, String>> = mutableListOf()) {
    /** The items added with the prefix each was matched against. */
    val elements: List<Pair<LookupElement, String>> get() = sink

    fun addElement(element: LookupElement) {
        if (prefixMatcher.prefixMatches(element)) sink.add(element to prefixMatcher.prefix)
    }

    fun withPrefixMatcher(prefix: String): CompletionResultSet = CompletionResultSet(PrefixMatcher(prefix), sink)
}

fun interface InsertHandler<T : LookupElement> {
    fun handleInsert(context: InsertionContext, item: T)
}

/** The state after the item's lookup string replaced the typed prefix: it stands at [startOffset, tailOffset). */
class InsertionContext(val project: Project, val editor: Editor, val file: PsiFile, val startOffset: Int, val tailOffset: Int) {
    val document: Document get() = editor.document
}
