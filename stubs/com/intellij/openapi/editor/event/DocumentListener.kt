// Stand-in for the IntelliJ Platform: document change events and their listener.
package com.intellij.openapi.editor.event

import com.intellij.openapi.editor.Document

class DocumentEvent(val document: Document, val offset: Int, val oldLength: Int, val newLength: Int)

interface DocumentListener {
    fun documentChanged(event: DocumentEvent) {}
}
