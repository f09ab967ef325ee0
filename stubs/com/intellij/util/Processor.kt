// Stand-in for the IntelliJ Platform: consumers of values (a processor may stop the iteration by returning false).
package com.intellij.util

fun interface Consumer<T> {
    fun consume(t: T)
}

fun interface Processor<T> {
    fun process(t: T): Boolean
}
