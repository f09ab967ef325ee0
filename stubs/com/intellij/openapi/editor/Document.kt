// Stand-in for the IntelliJ Platform: a document (text with lines, edits, listeners and range markers).
package com.intellij.openapi.editor

import com.intellij.openapi.editor.event.*
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.util.TextRange
import java.util.concurrent.CopyOnWriteArrayList

open class Document(text: CharSequence) {
    private val buffer = StringBuilder(text)
    private var lineStarts: IntArray? = null
    private val listeners = CopyOnWriteArrayList<DocumentListener>()
    internal val markers = CopyOnWriteArrayList<RangeMarker>()
    @Volatile var modificationStamp: Long = 0; private set
    val text: String get() = synchronized(this) { buffer.toString() }
    val charsSequence: CharSequence get() = text
    val textLength: Int get() = synchronized(this) { buffer.length }
    val lineCount: Int get() = lines().size

    fun getText(range: TextRange): String = synchronized(this) { buffer.substring(range.startOffset, range.endOffset) }

    private fun lines(): IntArray = synchronized(this) {
        lineStarts ?: (listOf(0) + buffer.indices.filter { buffer[it] == '\n' }.map { it + 1 }).toIntArray().also { lineStarts = it }
    }

    fun getLineNumber(offset: Int): Int {
        require(offset in 0..textLength) { "Wrong offset: $offset; length: $textLength" }
        val i = lines().binarySearch(offset)
        return if (i >= 0) i else -i - 2
    }

    fun getLineStartOffset(line: Int): Int = lines().let { require(line in it.indices) { "Wrong line: $line" }; it[line] }

    fun getLineEndOffset(line: Int): Int = lines().let {
        require(line in it.indices) { "Wrong line: $line" }
        if (line + 1 < it.size) it[line + 1] - 1 else textLength
    }

    fun insertString(offset: Int, s: CharSequence) = change(offset, offset, s)
    fun deleteString(startOffset: Int, endOffset: Int) = change(startOffset, endOffset, "")
    fun replaceString(startOffset: Int, endOffset: Int, s: CharSequence) = change(startOffset, endOffset, s)
    fun setText(text: CharSequence) = change(0, textLength, text)

    /**
     * Edits from any thread with no write-action check and no beforeDocumentChange call; the
     * platform asserts write access and notifies listeners both before and after each change.
     */
    private fun change(start: Int, end: Int, s: CharSequence) {
        require(start in 0..end && end <= textLength) { "Wrong range: ($start,$end); length: $textLength" }
        synchronized(this) {
            buffer.replace(start, end, s.toString())
            lineStarts = null
            modificationStamp++
        }
        markers.forEach { it.update(start, end - start, s.length) }
        val event = DocumentEvent(this, start, end - start, s.length)
        listeners.forEach { it.documentChanged(event) }
        FACTORY_LISTENERS.extensionList.forEach { it.documentChanged(event) }
    }

    fun addDocumentListener(listener: DocumentListener) = listeners.add(listener)
    fun removeDocumentListener(listener: DocumentListener) = listeners.remove(listener)
    fun createRangeMarker(range: TextRange): RangeMarker = RangeMarker(this, range.startOffset, range.endOffset).also { markers.add(it) }

    private companion object {
        val FACTORY_LISTENERS = ExtensionPointName.create<DocumentListener>("com.intellij.editorFactoryDocumentListener")
    }
}

class RangeMarker internal constructor(private val document: Document, @Volatile var startOffset: Int, @Volatile var endOffset: Int) {
    @Volatile var isValid: Boolean = true; private set
    val textRange: TextRange get() = TextRange(startOffset, endOffset)

    internal fun update(offset: Int, oldLength: Int, newLength: Int) {
        val delta = newLength - oldLength
        val changeEnd = offset + oldLength
        fun moved(o: Int, atInsert: Int) = when {
            oldLength == 0 && offset == o -> atInsert
            o < offset -> o
            o >= changeEnd -> o + delta
            else -> offset
        }
        val start = moved(startOffset, startOffset + delta)
        startOffset = start
        endOffset = maxOf(start, moved(endOffset, endOffset))
    }

    fun dispose() {
        isValid = false
        document.markers.remove(this)
    }
}

class ReadOnlyModificationException(val document: Document, message: String?) : RuntimeException(message)
