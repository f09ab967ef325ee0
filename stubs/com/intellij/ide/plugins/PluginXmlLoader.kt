// Stand-in for the IntelliJ Platform: reads META-INF/plugin.xml and creates what it registers.
package com.intellij.ide.plugins

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.util.messages.MessageBus
import kotlinx.coroutines.CoroutineScope
import org.w3c.dom.Element
import java.lang.reflect.Modifier
import java.util.concurrent.ConcurrentHashMap
import javax.xml.parsers.DocumentBuilderFactory

class ExtensionEntry(val extensionPointName: String, val attributes: Map<String, String>, val implementationClass: String?)

private class ListenerEntry(val listenerClass: String, val topic: String, val projectLevel: Boolean)

object PluginXmlLoader {
    private val LOG = Logger.getInstance(PluginXmlLoader::class.java)
    private val entries = mutableListOf<ExtensionEntry>()
    private val listeners = mutableListOf<ListenerEntry>()
    private val instances = ConcurrentHashMap<String, List<Any>>()

    init {
        for (url in javaClass.classLoader.getResources("META-INF/plugin.xml")) {
            val root = url.openStream().use { DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(it) }.documentElement
            // Reads only the direct children of extensions, applicationListeners and
            // projectListeners blocks in each plugin.xml. IntelliJ also follows xi:include and the
            // config files named by depends, and those are ignored here.
            for (block in root.childElements()) for (e in block.childElements()) {
                val a = e.attributes.let { m -> (0 until m.length).associate { m.item(it).nodeName to m.item(it).nodeValue } }
                when (block.tagName) {
                    "extensions" -> entries += ExtensionEntry("${block.getAttribute("defaultExtensionNs")}.${e.tagName}", a,
                        a["implementationClass"] ?: a["implementation"] ?: e.getElementsByTagName("className").item(0)?.textContent?.trim())
                    "applicationListeners", "projectListeners" -> listeners += ListenerEntry(a.getValue("class"), a.getValue("topic"), block.tagName == "projectListeners")
                }
            }
        }
    }

    private fun Element.childElements() = (0 until childNodes.length).map { childNodes.item(it) }.filterIsInstance<Element>()

    fun entries(extensionPointName: String): List<ExtensionEntry> = entries.filter { it.extensionPointName == extensionPointName }

    fun serviceImplementation(serviceClass: String, projectLevel: Boolean): String? =
        entries(if (projectLevel) "com.intellij.projectService" else "com.intellij.applicationService").map { it.attributes }
            .firstOrNull { (it["serviceInterface"] ?: it["serviceImplementation"]) == serviceClass }?.get("serviceImplementation")

    @Suppress("UNCHECKED_CAST")
    fun <T : Any> extensions(extensionPointName: String): List<T> = instances.computeIfAbsent(extensionPointName) { name ->
        entries(name).mapNotNull { entry -> entry.implementationClass?.let { create(it, null, "extension of $name") } }
    } as List<T>

    fun subscribeListeners(bus: MessageBus, project: Project?) {
        // Listeners are created as soon as they subscribe. IntelliJ creates a declared listener
        // lazily, when its topic first gets a message.
        for (entry in listeners.filter { it.projectLevel == (project != null) }) create(entry.listenerClass, project, "listener")?.let { bus.subscribeDeclared(entry.topic, it) }
    }

    private fun create(className: String, project: Project?, what: String): Any? =
        runCatching { instantiate(Class.forName(className, true, javaClass.classLoader), project, null) }
            .onFailure { LOG.warn("Cannot create $what $className", it) }.getOrNull()

    fun instantiate(cls: Class<*>, project: Project?, scope: CoroutineScope?): Any {
        cls.declaredFields.firstOrNull { it.name == "INSTANCE" && Modifier.isStatic(it.modifiers) && it.type == cls }?.let { return it.get(null) }
        for (c in cls.declaredConstructors.sortedByDescending { it.parameterCount }) {
            val args = c.parameterTypes.map { if (it == Project::class.java) project else if (it == CoroutineScope::class.java) scope else null }
            if (null in args) continue
            c.isAccessible = true
            return c.newInstance(*args.toTypedArray())
        }
        error("No usable constructor in ${cls.name}")
    }
}
