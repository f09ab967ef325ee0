// Stand-in for the IntelliJ Platform: blocking read and write actions (Java sees them as ActionsKt).
package com.intellij.openapi.application

fun <T> runReadAction(runnable: () -> T): T = Application.readAction(runnable)

fun <T> runWriteAction(runnable: () -> T): T = Application.writeActionBlocking(runnable)
