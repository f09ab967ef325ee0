package dev.ide.lsp.features.inlayHints

import com.intellij.codeInsight.hints.InlayGroup
import com.intellij.codeInsight.hints.settings.InlayProviderSettingsModel
import com.intellij.codeInsight.hints.settings.InlaySettingsProvider
import com.intellij.lang.Language
import com.intellij.openapi.project.Project
import org.eclipse.lsp4j.InlayHintKind

/** Creates the settings models that turn each kind of the servers' inlay hints on or off. */
class LanguageServerInlaySettingsProvider : InlaySettingsProvider {
    override fun createModels(project: Project, language: Language): List<InlayProviderSettingsModel> =
        InlayHintKind.values().map { LanguageServerInlaySettingsModel(language, it) }

    override fun getSupportedLanguages(project: Project): Collection<Language> = Language.getRegisteredLanguages()
}

private class LanguageServerInlaySettingsModel(language: Language, kind: InlayHintKind) :
    AbstractLanguageServerInlaySettingsModel(
        inlayHintProviderId(language, kind),
        language,
        if (kind == InlayHintKind.Parameter) InlayGroup.PARAMETERS_GROUP else InlayGroup.TYPES_GROUP,
        kind.name,
        kind,
    )
