// Stand-in for the IntelliJ Platform: a consumer of values.
package com.intellij.util

fun interface Consumer<T> {
    fun consume(t: T)
}
