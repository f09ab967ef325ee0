// Stand-in for the IntelliJ Platform: a consumer that may stop the iteration by returning false.
package com.intellij.util

fun interface Processor<T> {
    fun process(t: T): Boolean
}
