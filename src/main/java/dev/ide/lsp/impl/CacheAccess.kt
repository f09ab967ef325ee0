/*
 * Caches values per server configuration and key, valid only while the key's document keeps the
 * modification stamp it had when loading began. loadCached answers from getCached when it can,
 * otherwise runs the loader and stores the result with that stamp.
 */
package dev.ide.lsp.impl

import com.intellij.openapi.project.Project
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.uri.DocumentUri
import java.util.*
import java.util.concurrent.ConcurrentHashMap

data class CacheKey(val name: String, val documentUri: String)

/** Results of a server for a document, kept per server while the document keeps the modification stamp it had then. */
object CacheAccess {
    private class Entry(val stamp: Long, val value: Any?)

    /**
     * Weak keys let a configuration's entries go once the configuration is unreachable; the outer
     * map is synchronized and each inner map is concurrent.
     */
    private val caches = Collections.synchronizedMap(WeakHashMap<LanguageServerConfiguration<*>, MutableMap<CacheKey, Entry>>())

    fun createKey(name: String, documentUri: String) = CacheKey(name, documentUri)

    @Suppress("UNCHECKED_CAST")
    fun <T> getCached(configuration: LanguageServerConfiguration<*>, key: CacheKey): T? =
        caches[configuration]?.get(key)?.takeIf { it.stamp == stampOf(key, configuration.project) }?.value as T?

    suspend fun <T> loadCached(project: Project, configuration: LanguageServerConfiguration<*>, key: CacheKey, loader: suspend () -> T): T {
        // A cached null counts as a miss, because the let block runs only for non-null values, so
        // null results are loaded again each time.
        getCached<T>(configuration, key)?.let { return it }
        // The stamp is read before loading, so an edit during the loader makes the stored entry
        // stale at the next read.
        val stamp = stampOf(key, project)
        return loader().also { caches.getOrPut(configuration) { ConcurrentHashMap() }[key] = Entry(stamp, it) }
    }

    /**
     * -1 when no document is found for the URI, so two lookups without a document still match each
     * other.
     */
    private fun stampOf(key: CacheKey, project: Project) = DocumentUri.of(key.documentUri).findDocument(project)?.modificationStamp ?: -1
}
