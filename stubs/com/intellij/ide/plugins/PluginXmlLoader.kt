// Stand-in for the IntelliJ Platform: reads META-INF/plugin.xml and creates what it registers.
package com.intellij.ide.plugins

import com.intellij.openapi.application.Application
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.util.messages.MessageBus
import org.w3c.dom.Element
import java.lang.reflect.Modifier
import java.util.concurrent.ConcurrentHashMap
import javax.xml.parsers.DocumentBuilderFactory

/** One `<extensions>` entry: its extension point name (namespace + tag) and its attributes. */
class ExtensionEntry(val extensionPointName: String, val attributes: Map<String, String>, val element: Element) {
    val implementationClass: String?
        get() = attributes["implementationClass"] ?: attributes["implementation"] ?: attributes["instance"] ?: attributes["class"]
            ?: element.getElementsByTagName("className").item(0)?.textContent?.trim()
}

class ServiceEntry(val serviceInterface: String?, val serviceImplementation: String, val projectLevel: Boolean)

class ListenerEntry(val listenerClass: String, val topic: String, val projectLevel: Boolean)

/**
 * Every `META-INF/plugin.xml` on the class path: extensions are made by extension point name on first request,
 * services on first `getService`, listeners are subscribed to the application's bus and each opened project's bus.
 */
object PluginXmlLoader {
    private val LOG = Logger.getInstance(PluginXmlLoader::class.java)
    private val entries = mutableListOf<ExtensionEntry>()
    private val services = mutableListOf<ServiceEntry>()
    private val listeners = mutableListOf<ListenerEntry>()
    private val instances = ConcurrentHashMap<String, List<Any>>()

    init {
        val loader = PluginXmlLoader::class.java.classLoader
        for (url in loader.getResources("META-INF/plugin.xml")) {
            val root = url.openStream().use { DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(it) }.documentElement
            for (block in root.childElements()) when (block.tagName) {
                "extensions" -> {
                    val ns = block.getAttribute("defaultExtensionNs").ifEmpty { block.getAttribute("xmlns") }
                    for (e in block.childElements()) {
                        val attributes = e.attributes.let { a -> (0 until a.length).associate { a.item(it).nodeName to a.item(it).nodeValue } }
                        val epName = if (ns.isEmpty()) e.tagName else "$ns.${e.tagName}"
                        entries += ExtensionEntry(epName, attributes, e)
                        if (e.tagName == "applicationService" || e.tagName == "projectService") {
                            services += ServiceEntry(
                                attributes["serviceInterface"], attributes.getValue("serviceImplementation"),
                                e.tagName == "projectService"
                            )
                        }
                    }
                }
                "applicationListeners", "projectListeners" -> for (e in block.childElements()) {
                    listeners += ListenerEntry(e.getAttribute("class"), e.getAttribute("topic"), block.tagName == "projectListeners")
                }
            }
        }
    }

    private fun Element.childElements(): List<Element> =
        (0 until childNodes.length).map { childNodes.item(it) }.filterIsInstance<Element>()

    /** The entries registered for [extensionPointName], in order (`order="first"`/`"last"` honoured). */
    fun entries(extensionPointName: String): List<ExtensionEntry> =
        entries.filter { it.extensionPointName == extensionPointName }
            .sortedBy { when (it.attributes["order"]?.trim()) { "first" -> 0; "last" -> 2; else -> 1 } }

    fun services(projectLevel: Boolean): List<ServiceEntry> = services.filter { it.projectLevel == projectLevel }

    @Suppress("UNCHECKED_CAST")
    fun <T : Any> extensions(extensionPointName: String): List<T> {
        val made = instances.computeIfAbsent(extensionPointName) { name ->
            entries(name).mapNotNull { entry ->
                val className = entry.implementationClass ?: return@mapNotNull null
                runCatching { instantiate(Class.forName(className, true, javaClass.classLoader), null) }
                    .onFailure { LOG.warn("Cannot create extension $className of $name", it) }
                    .getOrNull()
            }
        }
        return made as List<T>
    }

    /** Makes an instance: a Kotlin object's INSTANCE, or a constructor taking the project (if given) or nothing. */
    fun instantiate(cls: Class<*>, project: Project?): Any {
        cls.declaredFields.firstOrNull { it.name == "INSTANCE" && Modifier.isStatic(it.modifiers) && it.type == cls }
            ?.let { return it.get(null) }
        val constructor = cls.declaredConstructors.firstOrNull { c -> project != null && c.parameterTypes.contentEquals(arrayOf(Project::class.java)) }
            ?: cls.getDeclaredConstructor()
        constructor.isAccessible = true
        return if (constructor.parameterCount == 1) constructor.newInstance(project) else constructor.newInstance()
    }

    fun subscribeApplicationListeners(application: Application) = subscribe(application.messageBus, null)

    fun subscribeProjectListeners(project: Project) = subscribe(project.messageBus, project)

    private fun subscribe(bus: MessageBus, project: Project?) {
        for (entry in listeners.filter { it.projectLevel == (project != null) }) {
            runCatching { instantiate(Class.forName(entry.listenerClass, true, javaClass.classLoader), project) }
                .onSuccess { bus.subscribeDeclared(entry.topic, it) }
                .onFailure { LOG.warn("Cannot create listener ${entry.listenerClass}", it) }
        }
    }
}
