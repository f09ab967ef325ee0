// Stand-in for the IntelliJ Platform: the tree of disposables (a parent disposes its children first).
package com.intellij.openapi.util

import com.intellij.openapi.Disposable
import java.util.Collections
import java.util.IdentityHashMap

object Disposer {
    private val children = IdentityHashMap<Disposable, MutableList<Disposable>>()
    private val disposed = Collections.newSetFromMap(java.util.WeakHashMap<Disposable, Boolean>())

    @JvmStatic
    fun newDisposable(): Disposable = object : Disposable { override fun dispose() {} }

    @JvmStatic
    fun newDisposable(parent: Disposable): Disposable = newDisposable().also { register(parent, it) }

    @JvmStatic
    fun register(parent: Disposable, child: Disposable) {
        val parentDisposed = synchronized(this) {
            if (parent in disposed) true else { children.getOrPut(parent) { mutableListOf() }.add(child); false }
        }
        if (parentDisposed) dispose(child)
    }

    @JvmStatic
    fun isDisposed(disposable: Disposable): Boolean = synchronized(this) { disposable in disposed }

    @JvmStatic
    fun dispose(disposable: Disposable) {
        val kids = synchronized(this) {
            if (!disposed.add(disposable)) return
            children.remove(disposable).orEmpty()
        }
        for (child in kids.asReversed()) dispose(child)
        disposable.dispose()
        synchronized(this) { children.values.forEach { it.remove(disposable) } }
    }
}
