/*
 * Answers whether and how a server supports a feature. It checks the static capabilities from
 * initialize first, then dynamic registrations keyed by registration id. The first registration
 * whose method, document selector and options all fit gives the value.
 */
package dev.j_a.ide.lsp

import com.google.gson.JsonElement
import com.intellij.openapi.vfs.VirtualFile
import dev.j_a.ide.lsp.api.json.LanguageServerGson
import dev.j_a.ide.lsp.api.serverCapabilities.*
import dev.j_a.ide.lsp.lsp4j.lspGlobRegex
import org.eclipse.lsp4j.*
import java.util.concurrent.ConcurrentHashMap

class ServerCapabilitiesStoreImpl : ServerCapabilitiesStore {
    @Volatile
    override var capabilities: ServerCapabilities = ServerCapabilities()

    private val registrations = ConcurrentHashMap<String, Registration>()

    /**
     * A registration with an existing id replaces the old one.
     */
    override fun register(registration: Registration) = registrations.set(registration.id, registration)

    override fun unregister(unregistration: Unregistration) { registrations.remove(unregistration.id) }

    override fun <T : Any> getValue(feature: ServerFeature<T>, file: VirtualFile?, languageId: String?): T? {
        // A static value always wins over any registration.
        feature.staticValue(capabilities)?.let { return it }
        for (registration in registrations.values) {
            if (registration.method != feature.method) continue
            val json = registration.registerOptions as? JsonElement
            // The document selector is checked only when a file is given and the options are a
            // JSON object. A selector applies only if some filter matches.
            if (file != null && json != null && json.isJsonObject) {
                val selector = LanguageServerGson.defaultGson.fromJson(json, TextDocumentRegistrationOptions::class.java)?.documentSelector
                if (selector != null && selector.none { it.matches(file, languageId) }) continue
            }
            // Absent or non-object options fall back to the feature's default options.
            val options = if (json == null || !json.isJsonObject) feature.newOptions()
            else LanguageServerGson.defaultGson.fromJson(json, feature.optionsClass)
            if (options != null && feature.accepts(options)) return options
        }
        return null
    }

    private fun DocumentFilter.matches(file: VirtualFile, languageId: String?): Boolean {
        if (language != null && language != languageId) return false
        // Only the file scheme passes. A filter without a pattern matches once language and scheme
        // pass. The glob is tried on both the full path and the bare name.
        if (scheme != null && scheme != "file") return false
        val glob = lspGlobRegex(pattern ?: return true)
        return glob.matches(file.path) || glob.matches(file.name)
    }
}
