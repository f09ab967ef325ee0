// Stand-in for the IntelliJ Platform: annotators that run outside the highlighting pass, and the annotations they make.
package com.intellij.lang.annotation

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile

class HighlightSeverity(val name: String, val myVal: Int) {
    override fun toString(): String = name

    companion object {
        @JvmField val INFORMATION = HighlightSeverity("INFORMATION", 10)
        @JvmField val WEAK_WARNING = HighlightSeverity("WEAK WARNING", 200)
        @JvmField val WARNING = HighlightSeverity("WARNING", 300)
        @JvmField val ERROR = HighlightSeverity("ERROR", 400)
    }
}

/** Collects in a read action, annotates in the background, applies in a read action. */
abstract class ExternalAnnotator<InitialInfoType, AnnotationResultType> {
    open fun collectInformation(file: PsiFile, editor: Editor, hasErrors: Boolean): InitialInfoType? = null
    open fun doAnnotate(collectedInfo: InitialInfoType?): AnnotationResultType? = null
    open fun apply(file: PsiFile, annotationResult: AnnotationResultType?, holder: AnnotationHolder) {}
    open fun isDumbAware(): Boolean = false
}

/** An annotation as created: what the editor would show. */
class Annotation(
    val severity: HighlightSeverity,
    val message: String?,
    val range: TextRange,
    val tooltip: String?,
    val textAttributes: TextAttributesKey?,
    val fixes: List<IntentionAction>,
)

/** Holds the annotations made for one file. */
open class AnnotationHolder {
    val annotations = mutableListOf<Annotation>()

    fun newAnnotation(severity: HighlightSeverity, message: String): AnnotationBuilder = AnnotationBuilder(this, severity, message)
    fun newSilentAnnotation(severity: HighlightSeverity): AnnotationBuilder = AnnotationBuilder(this, severity, null)
}

class AnnotationBuilder internal constructor(private val holder: AnnotationHolder, private val severity: HighlightSeverity, private val message: String?) {
    private var range: TextRange? = null
    private var tooltip: String? = null
    private var textAttributes: TextAttributesKey? = null
    private val fixes = mutableListOf<IntentionAction>()

    fun range(range: TextRange): AnnotationBuilder = apply { this.range = range }
    fun tooltip(tooltip: String): AnnotationBuilder = apply { this.tooltip = tooltip }
    fun textAttributes(key: TextAttributesKey): AnnotationBuilder = apply { textAttributes = key }
    fun withFix(fix: IntentionAction): AnnotationBuilder = apply { fixes.add(fix) }

    fun create() {
        holder.annotations.add(Annotation(severity, message, requireNotNull(range) { "range not set" }, tooltip ?: message, textAttributes, fixes.toList()))
    }
}
