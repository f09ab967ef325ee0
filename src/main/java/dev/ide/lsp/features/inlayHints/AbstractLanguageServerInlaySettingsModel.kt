/*
 * Backs the settings-page toggle for one LSP inlay hint kind in one language. The initial enabled
 * state comes from LanguageServerInlayHintSettings, while reset and isModified read only the
 * declarative provider setting. apply writes the checkbox value to both stores, so they agree
 * after each apply.
 */
package dev.ide.lsp.features.inlayHints

import com.intellij.codeInsight.hints.ImmediateConfigurable
import com.intellij.codeInsight.hints.InlayGroup
import com.intellij.codeInsight.hints.ParameterHintsPassFactory
import com.intellij.codeInsight.hints.declarative.DeclarativeInlayHintsSettings
import com.intellij.codeInsight.hints.settings.InlayProviderSettingsModel
import com.intellij.lang.Language
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.dsl.builder.panel
import javax.swing.JComponent
import org.eclipse.lsp4j.InlayHintKind

/**
 * Shared settings model for the per-kind LSP inlay-hint toggles. Exposes a single enable
 * checkbox and persists by delegating to [DeclarativeInlayHintsSettings] using the provider id
 * produced by [inlayHintProviderId], and to [LanguageServerInlayHintSettings], which the collector reads.
 */
abstract class AbstractLanguageServerInlaySettingsModel(
    id: String,
    language: Language,
    override val group: InlayGroup,
    override val name: String,
    private val inlayHintKind: InlayHintKind,
) : InlayProviderSettingsModel(
    /* isEnabled = */ LanguageServerInlayHintSettings.getInstance().state.isEnabled(language, inlayHintKind),
    /* id = */ id,
    /* language = */ language,
) {
    /**
     * Computed once from language and kind; apply, isModified and reset all use this same key.
     */
    private val providerId: String = inlayHintProviderId(language, inlayHintKind)

    /**
     * Holds no controls; the only setting is the main checkbox, labelled with name.
     */
    private val panel: DialogPanel by lazy {
        panel {
        }
    }

    override val cases: List<ImmediateConfigurable.Case>
        get() = emptyList()

    override val component: JComponent
        get() = panel

    override val description: String?
        get() = null

    override val mainCheckBoxLabel: String
        get() = name

    override val previewText: String?
        get() = null

    override fun getCasePreviewLanguage(case: ImmediateConfigurable.Case?): Language = language

    override fun getCaseDescription(case: ImmediateConfigurable.Case): String? = null

    override fun getCasePreview(case: ImmediateConfigurable.Case?): String? = null

    override fun apply() {
        DeclarativeInlayHintsSettings.getInstance().setProviderEnabled(providerId, isEnabled)
        LanguageServerInlayHintSettings.getInstance().state.setEnabled(language, inlayHintKind, isEnabled)
        // Makes editors recompute hints on the next pass so the change shows without further
        // edits.
        ParameterHintsPassFactory.forceHintsUpdateOnNextPass()
    }

    override fun isModified(): Boolean {
        // If no value is stored, the null result never equals isEnabled, so the model reports
        // itself modified.
        return isEnabled != DeclarativeInlayHintsSettings.getInstance().isProviderEnabled(providerId)
    }

    override fun reset() {
        // A missing stored value counts as enabled.
        isEnabled = DeclarativeInlayHintsSettings.getInstance().isProviderEnabled(providerId) ?: true
    }
}
