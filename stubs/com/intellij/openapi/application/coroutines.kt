// Stand-in for the IntelliJ Platform: coroutine read/write actions and the EDT dispatcher.
package com.intellij.openapi.application

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

/** Runs blocks on the application's one event thread; already on it, runs them in place. */
private object EdtDispatcher : CoroutineDispatcher() {
    override fun isDispatchNeeded(context: CoroutineContext): Boolean = !ApplicationManager.getApplication().isDispatchThread
    override fun dispatch(context: CoroutineContext, block: Runnable) = ApplicationManager.getApplication().invokeLater(block)
    override fun toString(): String = "Dispatchers.EDT"
}

@Suppress("UnusedReceiverParameter")
val Dispatchers.EDT: CoroutineContext get() = EdtDispatcher

suspend fun <T> readAction(action: () -> T): T = Application.readAction(action)

suspend fun <T> writeAction(action: () -> T): T = withContext(Dispatchers.EDT) { Application.writeActionBlocking(action) }
