// Stand-in for the IntelliJ Platform: annotators that run outside the highlighting pass, and the annotations they make.
package com.intellij.lang.annotation

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile

/**
 * Carries only a name. IntelliJ's severities also have a numeric rank used to compare them, and
 * this stub has none.
 */
class HighlightSeverity(val name: String) {
    override fun toString(): String = name

    companion object {
        @JvmField val INFORMATION = HighlightSeverity("INFORMATION")
        @JvmField val WEAK_WARNING = HighlightSeverity("WEAK WARNING")
        @JvmField val WARNING = HighlightSeverity("WARNING")
        @JvmField val ERROR = HighlightSeverity("ERROR")
    }
}

abstract class ExternalAnnotator<InitialInfoType, AnnotationResultType> {
    open fun collectInformation(file: PsiFile, editor: Editor, hasErrors: Boolean): InitialInfoType? = null
    open fun doAnnotate(collectedInfo: InitialInfoType?): AnnotationResultType? = null
    open fun apply(file: PsiFile, annotationResult: AnnotationResultType?, holder: AnnotationHolder) {}
    open fun isDumbAware(): Boolean = false
}

class Annotation(
    val severity: HighlightSeverity, val message: String?, val range: TextRange, val tooltip: String?,
    val textAttributes: TextAttributesKey?, val fixes: List<IntentionAction>,
)

open class AnnotationHolder {
    val annotations = mutableListOf<Annotation>()
    fun newAnnotation(severity: HighlightSeverity, message: String) = AnnotationBuilder(this, severity, message)
    fun newSilentAnnotation(severity: HighlightSeverity) = AnnotationBuilder(this, severity, null)
}

class AnnotationBuilder internal constructor(private val holder: AnnotationHolder, private val severity: HighlightSeverity, private val message: String?) {
    private var range: TextRange? = null
    private var tooltip: String? = null
    private var textAttributes: TextAttributesKey? = null
    private val fixes = mutableListOf<IntentionAction>()

    fun range(range: TextRange) = apply { this.range = range }
    fun tooltip(tooltip: String) = apply { this.tooltip = tooltip }
    fun textAttributes(key: TextAttributesKey) = apply { textAttributes = key }
    fun withFix(fix: IntentionAction) = apply { fixes.add(fix) }
    fun create() { holder.annotations.add(Annotation(severity, message, range!!, tooltip ?: message, textAttributes, fixes.toList())) }
}
