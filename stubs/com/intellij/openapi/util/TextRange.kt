// Stand-in for the IntelliJ Platform: a range of offsets [startOffset, endOffset).
package com.intellij.openapi.util

open class TextRange(val startOffset: Int, val endOffset: Int) {
    init { require(startOffset in 0..endOffset) { "Invalid range: ($startOffset,$endOffset)" } }

    val length: Int get() = endOffset - startOffset
    val isEmpty: Boolean get() = startOffset == endOffset
    fun contains(range: TextRange): Boolean = startOffset <= range.startOffset && range.endOffset <= endOffset
    fun shiftRight(delta: Int): TextRange = TextRange(startOffset + delta, endOffset + delta)
    fun shiftLeft(delta: Int): TextRange = TextRange(startOffset - delta, endOffset - delta)
    fun substring(text: String): String = text.substring(startOffset, endOffset)
    fun subSequence(text: CharSequence): CharSequence = text.subSequence(startOffset, endOffset)
    override fun equals(other: Any?): Boolean = other is TextRange && other.startOffset == startOffset && other.endOffset == endOffset
    override fun hashCode(): Int = startOffset * 31 + endOffset
    override fun toString(): String = "($startOffset,$endOffset)"
}
