// Stand-in for the IntelliJ Platform: documentation targets, their results and the providers that find them.
package com.intellij.platform.backend.documentation

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.model.Pointer
import com.intellij.platform.backend.presentation.TargetPresentation
import com.intellij.psi.PsiFile

/** HTML content of a documentation. */
class DocumentationContent private constructor(val html: String) {
    companion object {
        @JvmStatic
        fun content(html: String): DocumentationContent = DocumentationContent(html)
    }
}

sealed interface DocumentationResult {
    class Documentation internal constructor(val content: DocumentationContent) : DocumentationResult {
        val html: String get() = content.html
    }

    /** A documentation computed later, in a coroutine. */
    class AsyncDocumentation internal constructor(val supplier: suspend () -> Documentation?) : DocumentationResult

    companion object {
        @JvmStatic
        fun documentation(html: String): Documentation = Documentation(DocumentationContent.content(html))

        @JvmStatic
        fun documentation(content: DocumentationContent): Documentation = Documentation(content)

        @JvmStatic
        fun asyncDocumentation(supplier: suspend () -> Documentation?): DocumentationResult = AsyncDocumentation(supplier)
    }
}

interface DocumentationTarget {
    fun createPointer(): Pointer<out DocumentationTarget>
    fun computePresentation(): TargetPresentation
    fun computeDocumentation(): DocumentationResult? = null
}

/** Finds the documentation targets at an offset of a file (extension point `com.intellij.platform.backend.documentation.targetProvider`). */
interface DocumentationTargetProvider {
    fun documentationTargets(file: PsiFile, offset: Int): List<DocumentationTarget>
}

/** Finds the documentation target of a completion item (`com.intellij.platform.backend.documentation.lookupElementTargetProvider`). */
interface LookupElementDocumentationTargetProvider {
    fun documentationTarget(psiFile: PsiFile, element: LookupElement, offset: Int): DocumentationTarget?
}
