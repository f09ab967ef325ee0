package dev.ide.lsp.features.inlayHints

import com.intellij.lang.Language
import com.intellij.openapi.application.ApplicationManager
import org.eclipse.lsp4j.InlayHintKind

/** Which kinds of inlay hints are turned off, per language. */
class LanguageServerInlayHintSettings {
    var state = State()

    class State {
        var disabledKinds: MutableMap<String, Set<InlayHintKind>> = HashMap()

        fun isEnabled(language: Language, kind: InlayHintKind) = kind !in disabledKinds[language.id].orEmpty()

        fun setEnabled(language: Language, kind: InlayHintKind, enabled: Boolean) {
            val kinds = disabledKinds.getOrPut(language.id) { KindSetProvider(language.id) }
            disabledKinds[language.id] = if (enabled) kinds - kind else kinds + kind
        }
    }

    companion object {
        @JvmStatic
        fun getInstance(): LanguageServerInlayHintSettings = ApplicationManager.getApplication().getService(LanguageServerInlayHintSettings::class.java)
    }
}

/** The id under which the hints of [kind] in [language] are turned on or off. */
fun inlayHintProviderId(language: Language, kind: InlayHintKind) = "lsp.inlayHints.${language.id}.${kind.name}"
