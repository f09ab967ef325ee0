// Stand-in for the IntelliJ Platform: completion items (lookup elements) and how they are built.
package com.intellij.codeInsight.lookup

import com.intellij.codeInsight.completion.*

abstract class LookupElement {
    abstract val lookupString: String
    open val `object`: Any get() = this
    open val presentableText: String get() = lookupString
    open val typeText: String? get() = null
    open fun handleInsert(context: InsertionContext) {}
}

class LookupElementBuilder private constructor(override val `object`: Any, override val lookupString: String) : LookupElement() {
    override var presentableText: String = lookupString; private set
    override var typeText: String? = null; private set
    private var insertHandler: InsertHandler<LookupElement>? = null

    /**
     * Changes this builder in place and returns it. IntelliJ's with-methods instead return a new
     * builder and leave this one unchanged.
     */
    fun withPresentableText(text: String) = apply { presentableText = text }
    fun withTypeText(text: String?) = apply { typeText = text }
    fun withInsertHandler(handler: InsertHandler<LookupElement>?) = apply { insertHandler = handler }
    override fun handleInsert(context: InsertionContext) { insertHandler?.handleInsert(context, this) }

    companion object {
        @JvmStatic fun create(lookupObject: Any, lookupString: String) = LookupElementBuilder(lookupObject, lookupString)
    }
}
