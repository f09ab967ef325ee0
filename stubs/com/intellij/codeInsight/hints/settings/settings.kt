// Stand-in for the IntelliJ Platform: the inlay settings page's models (one checkbox per provider).
package com.intellij.codeInsight.hints.settings

import com.intellij.codeInsight.hints.ImmediateConfigurable.Case
import com.intellij.codeInsight.hints.InlayGroup
import com.intellij.lang.Language
import com.intellij.openapi.project.Project
import javax.swing.JComponent

/**
 * Lacks the platform model's onChangeListener, so no edit made here reaches the settings page.
 */
abstract class InlayProviderSettingsModel(var isEnabled: Boolean, val id: String, val language: Language) {
    abstract val group: InlayGroup
    abstract val name: String
    abstract val cases: List<Case>
    abstract val component: JComponent
    abstract val description: String?
    abstract val mainCheckBoxLabel: String
    abstract val previewText: String?
    abstract fun getCasePreviewLanguage(case: Case?): Language?
    abstract fun getCaseDescription(case: Case): String?
    abstract fun getCasePreview(case: Case?): String?
    abstract fun apply()
    abstract fun isModified(): Boolean
    abstract fun reset()
}

interface InlaySettingsProvider {
    fun createModels(project: Project, language: Language): List<InlayProviderSettingsModel>
}
