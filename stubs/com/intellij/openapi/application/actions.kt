// Stand-in for the IntelliJ Platform: read and write actions (Java sees the blocking ones as ActionsKt) and the EDT dispatcher.
package com.intellij.openapi.application

import kotlinx.coroutines.*
import kotlin.coroutines.CoroutineContext

private val readDepth: ThreadLocal<Int> = ThreadLocal.withInitial { 0 }
internal val inReadAction: Boolean get() = readDepth.get() > 0

/**
 * Only counts nesting per thread and takes no lock, so reads and writes on different threads
 * overlap, unlike the platform.
 */
fun <T> runReadAction(runnable: () -> T): T {
    readDepth.set(readDepth.get() + 1)
    try { return runnable() } finally { readDepth.set(readDepth.get() - 1) }
}

fun <T> runWriteAction(runnable: () -> T): T = ApplicationManager.getApplication().invokeAndWait { runReadAction(runnable) }

private object EdtDispatcher : CoroutineDispatcher() {
    override fun isDispatchNeeded(context: CoroutineContext): Boolean = !ApplicationManager.getApplication().isDispatchThread
    override fun dispatch(context: CoroutineContext, block: Runnable) = ApplicationManager.getApplication().invokeLater(block)
    override fun toString(): String = "Dispatchers.EDT"
}

@Suppress("UnusedReceiverParameter")
val Dispatchers.EDT: CoroutineContext get() = EdtDispatcher

suspend fun <T> readAction(action: () -> T): T = runReadAction(action)

suspend fun <T> writeAction(action: () -> T): T = withContext(Dispatchers.EDT) { runWriteAction(action) }
