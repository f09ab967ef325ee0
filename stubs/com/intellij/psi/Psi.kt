// Stand-in for the IntelliJ Platform: plain-text PSI (a file over its document, whose elements are plain leaves).
package com.intellij.psi

import com.intellij.lang.*
import com.intellij.openapi.editor.*
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.impl.source.tree.LeafPsiElement
import java.util.concurrent.ConcurrentHashMap
import javax.swing.Icon

interface PsiElement {
    val containingFile: PsiFile
    val textRange: TextRange
    val project: Project get() = containingFile.project
    /**
     * Elements have no parent in this stub, whereas in the IntelliJ Platform an element inside a
     * file has a parent.
     */
    val parent: PsiElement? get() = null
    val text: String get() = textRange.substring(containingFile.text)
    val textOffset: Int get() = textRange.startOffset
    val textLength: Int get() = textRange.length
    val isValid: Boolean get() = containingFile.isValid
    val language: Language get() = containingFile.language
    fun findElementAt(offset: Int): PsiElement? = null
    fun getIcon(flags: Int): Icon? = null
}

interface PsiNamedElement : PsiElement {
    val name: String?
}

open class PsiFile internal constructor(override val project: Project, val virtualFile: VirtualFile) : PsiNamedElement {
    override val name: String get() = virtualFile.name
    val fileDocument: Document get() = FileDocumentManager.getInstance().getDocument(virtualFile)!!
    val fileType get() = virtualFile.fileType
    override val containingFile: PsiFile get() = this
    override val text: String get() = fileDocument.text
    override val textRange: TextRange get() = TextRange(0, fileDocument.textLength)
    override val isValid: Boolean get() = virtualFile.isValid && !project.isDisposed
    /**
     * Every file is plain text here, whereas the IntelliJ Platform takes the language from the
     * file type.
     */
    override val language: Language get() = PlainTextLanguage

    /**
     * A leaf here is a run of identifier characters, a run of whitespace or one other character,
     * not a token of a language's lexer as in the IntelliJ Platform.
     */
    override fun findElementAt(offset: Int): PsiElement? {
        val text = fileDocument.charsSequence
        if (offset !in text.indices) return null
        fun kindOf(c: Char) = if (Character.isJavaIdentifierPart(c)) 0 else if (c.isWhitespace()) 1 else 2
        val kind = kindOf(text[offset])
        var start = offset
        var end = offset + 1
        if (kind != 2) {
            while (start > 0 && kindOf(text[start - 1]) == kind) start--
            while (end < text.length && kindOf(text[end]) == kind) end++
        }
        return LeafPsiElement(this, TextRange(start, end))
    }

    override fun toString(): String = "PsiFile:$name"
}

class PsiManager private constructor(val project: Project) {
    private val files = ConcurrentHashMap<VirtualFile, PsiFile>()

    fun findFile(file: VirtualFile): PsiFile? =
        if (file.isDirectory || !file.isValid || project.isDisposed) null else files.computeIfAbsent(file) { PsiFile(project, it) }

    companion object {
        private val managers = ConcurrentHashMap<Project, PsiManager>()
        @JvmStatic fun getInstance(project: Project): PsiManager = managers.computeIfAbsent(project) { PsiManager(it) }
    }
}

class PsiDocumentManager private constructor(val project: Project) {
    fun getPsiFile(document: Document): PsiFile? = FileDocumentManager.getInstance().getFile(document)?.let { PsiManager.getInstance(project).findFile(it) }
    fun getDocument(file: PsiFile): Document? = FileDocumentManager.getInstance().getDocument(file.virtualFile)
    /**
     * Does nothing here because this stub's PSI reads the document text directly, whereas the
     * IntelliJ Platform reparses uncommitted documents.
     */
    fun commitAllDocuments() {}

    companion object {
        private val managers = ConcurrentHashMap<Project, PsiDocumentManager>()
        @JvmStatic fun getInstance(project: Project): PsiDocumentManager = managers.computeIfAbsent(project) { PsiDocumentManager(it) }
    }
}

class SmartPsiFileRange internal constructor(private val file: PsiFile, private val marker: RangeMarker) {
    val project: Project get() = file.project
    fun dereference(): PsiFile? = file.takeIf { it.isValid }
    val range: TextRange? get() = if (marker.isValid && file.isValid) marker.textRange else null
}

class SmartPointerManager private constructor(val project: Project) {
    fun createSmartPsiFileRangePointer(file: PsiFile, range: TextRange) = SmartPsiFileRange(file, file.fileDocument.createRangeMarker(range))

    companion object {
        private val managers = ConcurrentHashMap<Project, SmartPointerManager>()
        @JvmStatic fun getInstance(project: Project): SmartPointerManager = managers.computeIfAbsent(project) { SmartPointerManager(it) }
    }
}
