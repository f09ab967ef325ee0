// Stand-in for the IntelliJ Platform: a modal progress that runs a suspending block and waits for it.
package com.intellij.platform.ide.progress

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import kotlinx.coroutines.*
import java.util.concurrent.*

fun <T> runWithModalProgressBlocking(
    project: Project,
    title: String,
    action: suspend CoroutineScope.() -> T,
): T {
    val app = ApplicationManager.getApplication()
    if (!app.isDispatchThread) return runBlocking(block = action)
    val queue = LinkedBlockingQueue<Runnable>()
    val previous = app.modalQueue
    app.modalQueue = queue
    try {
        // No progress dialog appears here, unlike in the IntelliJ Platform; this thread runs
        // queued modal tasks until the action finishes.
        val future = app.executeOnPooledThread(Callable { runBlocking(block = action) })
        while (!future.isDone) queue.poll(10, TimeUnit.MILLISECONDS)?.let { runCatching { it.run() }.onFailure(Throwable::printStackTrace) }
        return try { future.get() } catch (e: ExecutionException) { throw e.cause ?: e }
    } finally {
        app.modalQueue = previous
        queue.forEach { app.invokeLater(it) }
    }
}
