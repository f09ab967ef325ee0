// Stand-in for the IntelliJ Platform: the application (one event thread, a pooled executor, services, message bus).
package com.intellij.openapi.application

import com.intellij.ide.plugins.PluginXmlLoader
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.util.messages.MessageBus
import kotlinx.coroutines.*
import java.util.concurrent.*

class Application internal constructor() {
    val messageBus = MessageBus()
    var isUnitTestMode: Boolean = System.getProperty("idea.is.unit.test") == "true"
    @Volatile private var edtThread: Thread? = null
    private val edt = Executors.newSingleThreadExecutor { r -> Thread(r, "EDT").also { it.isDaemon = true; edtThread = it } }
    private val pool = Executors.newCachedThreadPool { r -> Thread(r, "pooled thread").also { it.isDaemon = true } }
    private val services = ServiceContainer(null, CoroutineScope(SupervisorJob()))

    val isDispatchThread: Boolean get() = Thread.currentThread() === edtThread
    val isReadAccessAllowed: Boolean get() = isDispatchThread || inReadAction

    fun executeOnPooledThread(action: Runnable): Future<*> = pool.submit(action)
    fun <T> executeOnPooledThread(action: Callable<T>): Future<T> = pool.submit(action)

    @Volatile var modalQueue: BlockingQueue<Runnable>? = null

    fun invokeLater(runnable: Runnable) = modalQueue?.put(runnable) ?: edt.execute(runnable)

    fun <T> invokeAndWait(block: () -> T): T {
        if (isDispatchThread) return block()
        val task = FutureTask(block)
        invokeLater(task)
        try { return task.get() } catch (e: ExecutionException) { throw e.cause ?: e }
    }

    fun <T : Any> getService(serviceClass: Class<T>): T = services.get(serviceClass)
}

object ApplicationManager {
    private val instance by lazy { Application().also { PluginXmlLoader.subscribeListeners(it.messageBus, null) } }
    @JvmStatic fun getApplication(): Application = instance
}

internal class ServiceContainer(private val project: Project?, private val scope: CoroutineScope) {
    private val instances = HashMap<Class<*>, Any>()

    fun <T : Any> get(serviceClass: Class<T>): T = synchronized(this) {
        serviceClass.cast(instances.getOrPut(serviceClass) {
            // Instantiates the requested class itself when plugin.xml names no implementation, so
            // any class serves as a service; the platform only creates registered or
            // @Service-annotated services.
            val implementation = PluginXmlLoader.serviceImplementation(serviceClass.name, project != null)?.let { Class.forName(it, true, serviceClass.classLoader) } ?: serviceClass
            PluginXmlLoader.instantiate(implementation, project, CoroutineScope(SupervisorJob(scope.coroutineContext.job)))
                .also { if (it is Disposable && project != null) Disposer.register(project, it) }
        })
    }
}
