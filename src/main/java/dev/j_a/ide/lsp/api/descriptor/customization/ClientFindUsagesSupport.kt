package dev.j_a.ide.lsp.api.descriptor.customization

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile
import com.intellij.usages.impl.rules.UsageType

/** Usage types of the references found by the server; null lets the client use its default type. */
open class ClientFindUsagesSupport {
    open fun findUsageType(file: PsiFile, range: TextRange): UsageType? = null
}
