// Stand-in for the IntelliJ Platform: the service container of the application or of a project.
package com.intellij.openapi.application

import com.intellij.ide.plugins.PluginXmlLoader
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.job
import java.lang.reflect.Modifier

/** Creates each service once, from its `<applicationService>`/`<projectService>` entry or as a light service. */
class ServiceContainer(private val project: Project?, private val scope: CoroutineScope) {
    private val instances = LinkedHashMap<Class<*>, Any>()

    fun <T : Any> get(serviceClass: Class<T>, owner: Disposable): T = synchronized(this) {
        instances[serviceClass]?.let { return serviceClass.cast(it) }
        val registered = PluginXmlLoader.services(project != null)
            .firstOrNull { (it.serviceInterface ?: it.serviceImplementation) == serviceClass.name }
        val implementation = when {
            registered != null -> Class.forName(registered.serviceImplementation, true, serviceClass.classLoader)
            serviceClass.isInterface || Modifier.isAbstract(serviceClass.modifiers) ->
                throw IllegalStateException("No service registered for ${serviceClass.name}")
            else -> serviceClass
        }
        val instance = create(implementation)
        instances[serviceClass] = instance
        if (instance is Disposable) Disposer.register(owner, instance)
        serviceClass.cast(instance)
    }

    private fun create(implementation: Class<*>): Any {
        implementation.declaredFields.firstOrNull { it.name == "INSTANCE" && Modifier.isStatic(it.modifiers) }
            ?.let { return it.get(null) }
        val constructors = implementation.declaredConstructors.sortedByDescending { it.parameterCount }
        for (constructor in constructors) {
            val args = constructor.parameterTypes.map { type ->
                when {
                    type == Project::class.java && project != null -> project
                    type == CoroutineScope::class.java -> CoroutineScope(SupervisorJob(scope.coroutineContext.job))
                    else -> null
                }
            }
            if (args.any { it == null }) continue
            constructor.isAccessible = true
            return constructor.newInstance(*args.toTypedArray())
        }
        throw IllegalStateException("No usable constructor in ${implementation.name}")
    }

    fun dispose() = synchronized(this) { instances.clear() }
}
