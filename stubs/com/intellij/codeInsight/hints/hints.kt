// Stand-in for the IntelliJ Platform: inlay providers that put presentations into the editor's text.
package com.intellij.codeInsight.hints

import com.intellij.codeInsight.hints.presentation.*
import com.intellij.openapi.editor.Editor
import com.intellij.psi.*

interface InlayHintsSink {
    fun addInlineElement(offset: Int, relatesToPrecedingText: Boolean, presentation: InlayPresentation, placeAtTheEndOfLine: Boolean)
}

class InlayHintsSinkImpl : InlayHintsSink {
    data class InlineElement(val offset: Int, val presentation: InlayPresentation)

    val elements = mutableListOf<InlineElement>()

    override fun addInlineElement(offset: Int, relatesToPrecedingText: Boolean, presentation: InlayPresentation, placeAtTheEndOfLine: Boolean) {
        /**
         * Keeps only the offset and the presentation. The two placement flags are ignored here,
         * while IntelliJ uses them to decide where the inlay sits.
         */
        elements += InlineElement(offset, presentation)
    }
}

interface InlayHintsCollector {
    fun collect(element: PsiElement, editor: Editor, sink: InlayHintsSink): Boolean
}

abstract class FactoryInlayHintsCollector(editor: Editor) : InlayHintsCollector {
    val factory: PresentationFactory = PresentationFactory(editor)
}

class NoSettings

interface ImmediateConfigurable {
    class Case
}

interface InlayHintsProvider<T : Any> {
    fun createSettings(): T
    fun getCollectorFor(file: PsiFile, editor: Editor, settings: T, sink: InlayHintsSink): InlayHintsCollector?
}

enum class InlayGroup { PARAMETERS_GROUP, TYPES_GROUP }

object ParameterHintsPassFactory {
    @JvmStatic
    fun forceHintsUpdateOnNextPass() {}
}
