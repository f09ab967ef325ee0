// Stand-in for the IntelliJ Platform: the application (one event thread, a pooled executor, services, message bus).
package com.intellij.openapi.application

import com.intellij.ide.plugins.PluginXmlLoader
import com.intellij.openapi.Disposable
import com.intellij.util.messages.MessageBus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.FutureTask
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

class Application internal constructor() : Disposable {
    val messageBus = MessageBus()

    /** Set by tests (or the system property `idea.is.unit.test`). */
    var isUnitTestMode: Boolean = System.getProperty("idea.is.unit.test") == "true"

    @Volatile
    private var edtThread: Thread? = null
    private val edt: ExecutorService = Executors.newSingleThreadExecutor { r ->
        Thread(r, "EDT").also { it.isDaemon = true; edtThread = it }
    }
    private val poolCounter = AtomicInteger()
    private val pool: ExecutorService = Executors.newCachedThreadPool(ThreadFactory { r ->
        Thread(r, "ApplicationImpl pooled thread ${poolCounter.incrementAndGet()}").also { it.isDaemon = true }
    })
    internal val coroutineScope = CoroutineScope(SupervisorJob())
    internal val services = ServiceContainer(null, coroutineScope)

    val isDispatchThread: Boolean get() = Thread.currentThread() === edtThread
    val isReadAccessAllowed: Boolean get() = isDispatchThread || readDepth.get() > 0
    val isWriteAccessAllowed: Boolean get() = writeDepth.get() > 0

    fun executeOnPooledThread(action: Runnable): Future<*> = pool.submit(action)
    fun <T> executeOnPooledThread(action: Callable<T>): Future<T> = pool.submit(action)

    /** Set while a modal progress runs on the event thread: that progress runs the events posted meanwhile. */
    @Volatile
    var modalQueue: java.util.concurrent.BlockingQueue<Runnable>? = null

    fun invokeLater(runnable: Runnable) { modalQueue?.let { it.put(runnable); return }; edt.execute(runnable) }

    fun invokeAndWait(runnable: Runnable) {
        if (isDispatchThread) return runnable.run()
        val task = FutureTask(runnable, Unit)
        invokeLater(task)
        try {
            task.get()
        } catch (e: java.util.concurrent.ExecutionException) {
            throw e.cause ?: e
        }
    }

    fun <T : Any> getService(serviceClass: Class<T>): T = services.get(serviceClass, this)

    override fun dispose() {
        services.dispose()
        coroutineScope.cancel()
        messageBus.dispose()
    }

    internal companion object {
        val readDepth: ThreadLocal<Int> = ThreadLocal.withInitial { 0 }
        val writeDepth: ThreadLocal<Int> = ThreadLocal.withInitial { 0 }

        inline fun <T> readAction(block: () -> T): T {
            readDepth.set(readDepth.get() + 1)
            try { return block() } finally { readDepth.set(readDepth.get() - 1) }
        }

        /** A write action runs on the event thread, as the platform's does; one at a time. */
        fun <T> writeActionBlocking(block: () -> T): T {
            val app = ApplicationManager.getApplication()
            if (!app.isDispatchThread) {
                var result: Result<T>? = null
                app.invokeAndWait { result = runCatching { writeActionBlocking(block) } }
                return result!!.getOrThrow()
            }
            writeDepth.set(writeDepth.get() + 1)
            try { return readAction(block) } finally { writeDepth.set(writeDepth.get() - 1) }
        }
    }
}

object ApplicationManager {
    @Volatile
    private var application: Application? = null

    @JvmStatic
    fun getApplication(): Application = application ?: synchronized(this) {
        application ?: Application().also {
            application = it
            PluginXmlLoader.subscribeApplicationListeners(it)
        }
    }
}
