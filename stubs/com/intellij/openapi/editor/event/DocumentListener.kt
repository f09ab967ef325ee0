// Stand-in for the IntelliJ Platform: document change events and their listener.
package com.intellij.openapi.editor.event

import com.intellij.openapi.editor.Document

class DocumentEvent(
    val document: Document,
    val offset: Int,
    val oldFragment: CharSequence,
    val newFragment: CharSequence,
    val oldTimeStamp: Long,
) {
    val oldLength: Int get() = oldFragment.length
    val newLength: Int get() = newFragment.length
}

interface DocumentListener {
    fun beforeDocumentChange(event: DocumentEvent) {}
    fun documentChanged(event: DocumentEvent) {}
}
