// Stand-in for the IntelliJ Platform: formatting services (extension `com.intellij.formattingService`).
package com.intellij.formatting.service

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile

interface FormattingService {
    enum class Feature { FORMAT_FRAGMENTS }

    fun getFeatures(): Set<Feature>
    fun canFormat(file: PsiFile): Boolean

    /** Formats [ranges] of [file]; the result goes into the file's document. */
    fun formatRanges(file: PsiFile, ranges: Collection<TextRange>)

    companion object {
        @JvmField
        val EP_NAME: ExtensionPointName<FormattingService> = ExtensionPointName.create("com.intellij.formattingService")
    }
}
