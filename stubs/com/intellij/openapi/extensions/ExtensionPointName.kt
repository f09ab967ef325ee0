// Stand-in for the IntelliJ Platform: an extension point, filled from the plugin.xml entries of its name.
package com.intellij.openapi.extensions

import com.intellij.ide.plugins.PluginXmlLoader

class ExtensionPointName<T : Any>(val name: String) {
    val extensionList: List<T> get() = PluginXmlLoader.extensions(name)

    companion object {
        @JvmStatic fun <T : Any> create(name: String): ExtensionPointName<T> = ExtensionPointName(name)
    }
}
