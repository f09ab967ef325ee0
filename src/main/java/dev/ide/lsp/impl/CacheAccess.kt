package dev.ide.lsp.impl

import com.intellij.openapi.project.Project
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.uri.DocumentUri
import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap

/** Names a cached result: what it is ([name]) and for which document. */
data class CacheKey(val name: String, val documentUri: String)

/**
 * Results of a server for a document, kept per server configuration while the document keeps the
 * modification stamp it had when the result was loaded.
 */
object CacheAccess {
    private class Entry(val stamp: Long, val value: Any?)

    private val caches: MutableMap<LanguageServerConfiguration<*>, MutableMap<CacheKey, Entry>> =
        Collections.synchronizedMap(WeakHashMap())

    fun createKey(name: String, documentUri: String): CacheKey = CacheKey(name, documentUri)

    @Suppress("UNCHECKED_CAST")
    fun <T> getCached(configuration: LanguageServerConfiguration<*>, key: CacheKey): T? {
        val entry = caches[configuration]?.get(key) ?: return null
        return if (entry.stamp == stampOf(key, configuration.project)) entry.value as T else null
    }

    /** The cached result, or the one [loader] gives now. */
    suspend fun <T> loadCached(
        project: Project,
        configuration: LanguageServerConfiguration<*>,
        key: CacheKey,
        loader: suspend () -> T,
    ): T {
        getCached<T>(configuration, key)?.let { return it }
        val stamp = stampOf(key, project)
        val value = loader()
        caches.getOrPut(configuration) { ConcurrentHashMap() }[key] = Entry(stamp, value)
        return value
    }

    private fun stampOf(key: CacheKey, project: Project): Long =
        DocumentUri.of(key.documentUri).findDocument(project)?.modificationStamp ?: -1
}
