// Stand-in for the IntelliJ Platform: completion items (lookup elements) and how they are built.
package com.intellij.codeInsight.lookup

import com.intellij.codeInsight.completion.InsertHandler
import com.intellij.codeInsight.completion.InsertionContext

abstract class LookupElement {
    abstract val lookupString: String
    open val `object`: Any get() = this
    open val presentableText: String get() = lookupString
    open val typeText: String? get() = null
    open fun handleInsert(context: InsertionContext) {}
    override fun toString(): String = lookupString
}

class LookupElementBuilder private constructor(
    override val lookupString: String,
    override val `object`: Any,
    override val presentableText: String,
    override val typeText: String?,
    private val insertHandler: InsertHandler<LookupElement>?,
) : LookupElement() {
    fun withPresentableText(text: String): LookupElementBuilder = LookupElementBuilder(lookupString, `object`, text, typeText, insertHandler)
    fun withTypeText(text: String?): LookupElementBuilder = LookupElementBuilder(lookupString, `object`, presentableText, text, insertHandler)
    fun withInsertHandler(handler: InsertHandler<LookupElement>?): LookupElementBuilder =
        LookupElementBuilder(lookupString, `object`, presentableText, typeText, handler)

    override fun handleInsert(context: InsertionContext) {
        insertHandler?.handleInsert(context, this)
    }

    companion object {
        @JvmStatic
        fun create(lookupObject: Any, lookupString: String): LookupElementBuilder =
            LookupElementBuilder(lookupString, lookupObject, lookupString, null, null)
    }
}
