// Stand-in for the IntelliJ Platform: documentation targets, their results and the providers that find them.
package com.intellij.platform.backend.documentation

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.psi.PsiFile

class DocumentationContent private constructor(val html: String) {
    companion object {
        @JvmStatic fun content(html: String) = DocumentationContent(html)
    }
}

sealed interface DocumentationResult {
    class Documentation internal constructor(val content: DocumentationContent) : DocumentationResult {
        val html: String get() = content.html
    }

    class AsyncDocumentation internal constructor(val supplier: suspend () -> Documentation?) : DocumentationResult

    companion object {
        @JvmStatic fun documentation(html: String) = Documentation(DocumentationContent.content(html))
        @JvmStatic fun documentation(content: DocumentationContent) = Documentation(content)
        @JvmStatic fun asyncDocumentation(supplier: suspend () -> Documentation?): DocumentationResult = AsyncDocumentation(supplier)
    }
}

/**
 * A target here is asked only for documentation, whereas the IntelliJ Platform's interface also
 * requires a pointer and a presentation.
 */
interface DocumentationTarget {
    fun computeDocumentation(): DocumentationResult? = null
}

interface DocumentationTargetProvider {
    fun documentationTargets(file: PsiFile, offset: Int): List<DocumentationTarget>
}

interface LookupElementDocumentationTargetProvider {
    fun documentationTarget(psiFile: PsiFile, element: LookupElement, offset: Int): DocumentationTarget?
}
