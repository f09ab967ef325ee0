package dev.j_a.ide.lsp.api

import java.text.MessageFormat
import java.util.*

object LanguageServerMessageBundle {
    private val bundle: ResourceBundle? by lazy {
        try { ResourceBundle.getBundle("messages.LanguageServerMessageBundle") } catch (e: MissingResourceException) { null }
    }

    /** The message of [key] with [params] filled in; a key the bundle lacks gives the key itself. */
    @JvmStatic
    fun i18n(key: String, vararg params: Any?): String {
        val pattern = bundle?.takeIf { it.containsKey(key) }?.getString(key) ?: return key
        return if (params.isEmpty()) pattern else MessageFormat.format(pattern, *params)
    }
}
