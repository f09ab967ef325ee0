// Stand-in for the IntelliJ Platform: inlay providers that put presentations into the editor's text.
package com.intellij.codeInsight.hints

import com.intellij.codeInsight.hints.presentation.InlayPresentation
import com.intellij.codeInsight.hints.presentation.PresentationFactory
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import javax.swing.JComponent

interface InlayHintsSink {
    fun addInlineElement(offset: Int, relatesToPrecedingText: Boolean, presentation: InlayPresentation, placeAtTheEndOfLine: Boolean)
}

/** The sink the editor fills: the inline elements in the order they were added. */
class InlayHintsSinkImpl : InlayHintsSink {
    data class InlineElement(val offset: Int, val presentation: InlayPresentation)

    val elements = mutableListOf<InlineElement>()

    override fun addInlineElement(offset: Int, relatesToPrecedingText: Boolean, presentation: InlayPresentation, placeAtTheEndOfLine: Boolean) {
        elements += InlineElement(offset, presentation)
    }
}

interface InlayHintsCollector {
    /** Collects the inlays of [element]; false stops the walk over the file's elements. */
    fun collect(element: PsiElement, editor: Editor, sink: InlayHintsSink): Boolean
}

abstract class FactoryInlayHintsCollector(editor: Editor) : InlayHintsCollector {
    val factory: PresentationFactory = PresentationFactory(editor)
}

class NoSettings

data class SettingsKey<T>(val id: String)

fun interface ChangeListener {
    fun settingsChanged()
}

interface ImmediateConfigurable {
    fun createComponent(listener: ChangeListener): JComponent

    class Case
}

interface InlayHintsProvider<T : Any> {
    val key: SettingsKey<T>
    val name: String
    val previewText: String?
    fun createSettings(): T
    fun createConfigurable(settings: T): ImmediateConfigurable
    fun getCollectorFor(file: PsiFile, editor: Editor, settings: T, sink: InlayHintsSink): InlayHintsCollector?
}

enum class InlayGroup { PARAMETERS_GROUP, TYPES_GROUP }

/** The stand-in has no highlighting pass that would recompute hints. */
object ParameterHintsPassFactory {
    @JvmStatic
    fun forceHintsUpdateOnNextPass() {}
}
