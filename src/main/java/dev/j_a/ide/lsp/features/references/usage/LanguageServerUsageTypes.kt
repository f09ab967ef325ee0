package dev.j_a.ide.lsp.features.references.usage

import com.intellij.usages.impl.rules.UsageType

/** Usage type of the references whose type the client customization does not tell. */
object LanguageServerUsageTypes {
    private val reference = UsageType("Reference")

    fun getReference(): UsageType = reference
}
