// Stand-in for the IntelliJ Platform: a pointer that gives back its object later (or null when it is gone).
package com.intellij.model

fun interface Pointer<T> {
    fun dereference(): T?
}
