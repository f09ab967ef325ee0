// Stand-in for the IntelliJ Platform: a document (text with lines, edits, listeners and range markers).
package com.intellij.openapi.editor

import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.TextRange
import java.util.concurrent.CopyOnWriteArrayList

open class Document(text: CharSequence) {
    private val buffer = StringBuilder(text)
    private var lineStarts: IntArray? = null
    private val listeners = CopyOnWriteArrayList<DocumentListener>()
    private val markers = CopyOnWriteArrayList<RangeMarker>()

    @Volatile
    var modificationStamp: Long = 0
        private set
    var isWritable: Boolean = true
        private set

    val text: String get() = synchronized(this) { buffer.toString() }
    val charsSequence: CharSequence get() = text
    val textLength: Int get() = synchronized(this) { buffer.length }
    val lineCount: Int get() = lines().size

    fun getText(range: TextRange): String = synchronized(this) { buffer.substring(range.startOffset, range.endOffset) }

    private fun lines(): IntArray = synchronized(this) {
        lineStarts ?: buildList {
            add(0)
            buffer.forEachIndexed { i, c -> if (c == '\n') add(i + 1) }
        }.toIntArray().also { lineStarts = it }
    }

    fun getLineNumber(offset: Int): Int {
        require(offset in 0..textLength) { "Wrong offset: $offset; length: $textLength" }
        val starts = lines()
        val i = starts.binarySearch(offset)
        return if (i >= 0) i else -i - 2
    }

    fun getLineStartOffset(line: Int): Int {
        val starts = lines()
        if (line == 0) return 0
        require(line in starts.indices) { "Wrong line: $line; lineCount: ${starts.size}" }
        return starts[line]
    }

    fun getLineEndOffset(line: Int): Int {
        val starts = lines()
        if (line == 0 && starts.size == 1) return textLength
        require(line in starts.indices) { "Wrong line: $line; lineCount: ${starts.size}" }
        return if (line + 1 < starts.size) starts[line + 1] - 1 else textLength
    }

    fun setReadOnly(readOnly: Boolean) {
        isWritable = !readOnly
    }

    fun insertString(offset: Int, s: CharSequence) = change(offset, offset, s)
    fun deleteString(startOffset: Int, endOffset: Int) = change(startOffset, endOffset, "")
    fun replaceString(startOffset: Int, endOffset: Int, s: CharSequence) = change(startOffset, endOffset, s)
    fun setText(text: CharSequence) = change(0, textLength, text)

    private fun change(start: Int, end: Int, s: CharSequence) {
        if (!isWritable) throw ReadOnlyModificationException(this, "Document is read-only")
        require(start in 0..end && end <= textLength) { "Wrong range: ($start,$end); length: $textLength" }
        val event = DocumentEvent(this, start, getText(TextRange(start, end)), s.toString(), modificationStamp)
        listeners.forEach { it.beforeDocumentChange(event) }
        synchronized(this) {
            buffer.replace(start, end, s.toString())
            lineStarts = null
            modificationStamp++
        }
        markers.forEach { it.update(start, end - start, s.length) }
        listeners.forEach { it.documentChanged(event) }
        FACTORY_LISTENERS.extensionList.forEach { it.documentChanged(event) }
    }

    fun addDocumentListener(listener: DocumentListener) {
        listeners.add(listener)
    }

    fun addDocumentListener(listener: DocumentListener, parentDisposable: Disposable) {
        listeners.add(listener)
        Disposer.register(parentDisposable) { listeners.remove(listener) }
    }

    fun removeDocumentListener(listener: DocumentListener) {
        listeners.remove(listener)
    }

    fun createRangeMarker(startOffset: Int, endOffset: Int): RangeMarker =
        RangeMarker(this, startOffset, endOffset).also { markers.add(it) }

    fun createRangeMarker(range: TextRange): RangeMarker = createRangeMarker(range.startOffset, range.endOffset)

    internal fun removeMarker(marker: RangeMarker) = markers.remove(marker)

    override fun toString(): String = "Document(length=$textLength)"

    private companion object {
        /** The listeners of every document (`com.intellij.editorFactoryDocumentListener`). */
        val FACTORY_LISTENERS = ExtensionPointName.create<DocumentListener>("com.intellij.editorFactoryDocumentListener")
    }
}

/** A range of a document that follows its edits. */
class RangeMarker internal constructor(val document: Document, startOffset: Int, endOffset: Int) {
    @Volatile var startOffset: Int = startOffset; private set
    @Volatile var endOffset: Int = endOffset; private set
    @Volatile var isValid: Boolean = true; private set
    var isGreedyToLeft: Boolean = false
    var isGreedyToRight: Boolean = false

    val textRange: TextRange get() = TextRange(startOffset, endOffset)

    internal fun update(offset: Int, oldLength: Int, newLength: Int) {
        val delta = newLength - oldLength
        val changeEnd = offset + oldLength
        val start = when {
            oldLength == 0 && offset == startOffset -> if (isGreedyToLeft) startOffset else startOffset + delta
            startOffset <= offset -> startOffset
            startOffset >= changeEnd -> startOffset + delta
            else -> offset
        }
        var end = when {
            oldLength == 0 && offset == endOffset -> if (isGreedyToRight || endOffset == startOffset) endOffset + delta else endOffset
            endOffset < offset -> endOffset
            endOffset >= changeEnd -> endOffset + delta
            else -> offset
        }
        if (end < start) end = start
        startOffset = start
        endOffset = end
    }

    fun dispose() {
        isValid = false
        document.removeMarker(this)
    }

    override fun toString(): String = "RangeMarker($startOffset,$endOffset)"
}

class ReadOnlyModificationException(val document: Document, message: String?) : RuntimeException(message)
