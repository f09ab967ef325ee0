// Stand-in for the IntelliJ Platform: plain-text PSI (a file over its document, whose elements are plain leaves).
package com.intellij.psi

import com.intellij.lang.Language
import com.intellij.lang.PlainTextLanguage
import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.impl.source.tree.LeafPsiElement
import java.util.concurrent.ConcurrentHashMap

interface PsiElement {
    val containingFile: PsiFile
    val textRange: TextRange
    val project: Project get() = containingFile.project
    val parent: PsiElement? get() = null
    val text: String get() = textRange.substring(containingFile.text)
    val textOffset: Int get() = textRange.startOffset
    val textLength: Int get() = textRange.length
    val children: Array<PsiElement> get() = PsiElement.EMPTY_ARRAY
    val isValid: Boolean get() = containingFile.isValid
    val isWritable: Boolean get() = containingFile.isWritable
    val language: Language get() = containingFile.language
    val navigationElement: PsiElement get() = this

    fun findElementAt(offset: Int): PsiElement? = null
    /** No icons in the stand-in. */
    fun getIcon(flags: Int): javax.swing.Icon? = null

    companion object {
        @JvmField
        val EMPTY_ARRAY: Array<PsiElement> = emptyArray()
    }
}

interface PsiNamedElement : PsiElement {
    val name: String?
}

/** A file's PSI: its text is the document's, its children the plain leaves of words, spaces and single characters. */
open class PsiFile internal constructor(override val project: Project, val virtualFile: VirtualFile) : PsiNamedElement {
    override val name: String get() = virtualFile.name
    val fileDocument: Document get() = FileDocumentManager.getInstance().getDocument(virtualFile)!!
    val fileType get() = virtualFile.fileType
    override val containingFile: PsiFile get() = this
    override val text: String get() = fileDocument.text
    override val textRange: TextRange get() = TextRange(0, fileDocument.textLength)
    override val isValid: Boolean get() = virtualFile.isValid && !project.isDisposed
    override val isWritable: Boolean get() = virtualFile.isWritable
    override val language: Language get() = PlainTextLanguage

    override val children: Array<PsiElement>
        get() {
            val result = mutableListOf<PsiElement>()
            var offset = 0
            while (offset < textLength) result.add(findElementAt(offset)!!.also { offset = it.textRange.endOffset })
            return result.toTypedArray()
        }

    override fun findElementAt(offset: Int): PsiElement? {
        val text = fileDocument.charsSequence
        if (offset < 0 || offset >= text.length) return null
        val kind = kindOf(text[offset])
        if (kind == 2) return LeafPsiElement(this, TextRange(offset, offset + 1))
        var start = offset
        var end = offset + 1
        while (start > 0 && kindOf(text[start - 1]) == kind) start--
        while (end < text.length && kindOf(text[end]) == kind) end++
        return LeafPsiElement(this, TextRange(start, end))
    }

    private fun kindOf(c: Char): Int = when {
        Character.isJavaIdentifierPart(c) -> 0
        c.isWhitespace() -> 1
        else -> 2
    }

    override fun equals(other: Any?): Boolean = other is PsiFile && other.project == project && other.virtualFile == virtualFile
    override fun hashCode(): Int = virtualFile.hashCode()
    override fun toString(): String = "PsiFile:$name"
}

class PsiManager private constructor(val project: Project) {
    private val files = ConcurrentHashMap<VirtualFile, PsiFile>()

    fun findFile(file: VirtualFile): PsiFile? {
        if (file.isDirectory || !file.isValid || project.isDisposed) return null
        return files.computeIfAbsent(file) { PsiFile(project, it) }
    }

    companion object {
        private val managers = ConcurrentHashMap<Project, PsiManager>()

        @JvmStatic
        fun getInstance(project: Project): PsiManager = managers.computeIfAbsent(project) { PsiManager(it) }
    }
}

/** The plain-text PSI reads the document itself, so every document is always committed. */
class PsiDocumentManager private constructor(val project: Project) {
    fun getPsiFile(document: Document): PsiFile? =
        FileDocumentManager.getInstance().getFile(document)?.let { PsiManager.getInstance(project).findFile(it) }

    fun getDocument(file: PsiFile): Document? = FileDocumentManager.getInstance().getDocument(file.virtualFile)

    fun commitAllDocuments() {}

    companion object {
        private val managers = ConcurrentHashMap<Project, PsiDocumentManager>()

        @JvmStatic
        fun getInstance(project: Project): PsiDocumentManager = managers.computeIfAbsent(project) { PsiDocumentManager(it) }
    }
}
