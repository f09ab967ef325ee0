// Stand-in for the IntelliJ Platform: running a suspending block from blocking code.
package com.intellij.openapi.progress

import kotlinx.coroutines.*

fun <T> runBlockingCancellable(action: suspend CoroutineScope.() -> T): T = runBlocking(block = action)
