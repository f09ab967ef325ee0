/*
 * Offers one settings model per inlay hint kind for each language, keyed by the same provider id
 * that the per-language on/off state uses. Parameter hints land in the parameters group and every
 * other kind in the types group, with the kind's name as the model's name.
 */
package dev.ide.lsp.features.inlayHints

import com.intellij.codeInsight.hints.InlayGroup
import com.intellij.codeInsight.hints.settings.*
import com.intellij.lang.Language
import com.intellij.openapi.project.Project
import org.eclipse.lsp4j.InlayHintKind

class LanguageServerInlaySettingsProvider : InlaySettingsProvider {
    override fun createModels(project: Project, language: Language): List<InlayProviderSettingsModel> = InlayHintKind.values().map { LanguageServerInlaySettingsModel(language, it) }
}

private class LanguageServerInlaySettingsModel(language: Language, kind: InlayHintKind) : AbstractLanguageServerInlaySettingsModel(
    inlayHintProviderId(language, kind), language, if (kind == InlayHintKind.Parameter) InlayGroup.PARAMETERS_GROUP else InlayGroup.TYPES_GROUP, kind.name, kind,
)
