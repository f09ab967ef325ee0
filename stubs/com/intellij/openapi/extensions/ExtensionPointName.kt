// Stand-in for the IntelliJ Platform: an extension point, filled from the plugin.xml entries of its name.
package com.intellij.openapi.extensions

import com.intellij.ide.plugins.PluginXmlLoader
import com.intellij.openapi.Disposable

class ExtensionPointName<T : Any>(val name: String) {
    val extensionList: List<T> get() = PluginXmlLoader.extensions(name)

    fun getExtensionsIfPointIsRegistered(): List<T> = extensionList

    fun forEachExtensionSafe(consumer: (T) -> Unit) = extensionList.forEach { runCatching { consumer(it) } }

    fun findFirstSafe(predicate: (T) -> Boolean): T? = extensionList.firstOrNull { runCatching { predicate(it) }.getOrDefault(false) }

    fun <V : T> findExtension(instanceOf: Class<V>): V? = extensionList.firstNotNullOfOrNull { instanceOf.takeIf { c -> c.isInstance(it) }?.cast(it) }

    fun hasAnyExtensions(): Boolean = extensionList.isNotEmpty()

    /** For tests: adds [extension] until [parentDisposable] is disposed. */
    fun registerExtension(extension: T, parentDisposable: Disposable) = PluginXmlLoader.registerExtension(name, extension, parentDisposable)

    override fun toString(): String = name

    companion object {
        @JvmStatic
        fun <T : Any> create(name: String): ExtensionPointName<T> = ExtensionPointName(name)
    }
}
