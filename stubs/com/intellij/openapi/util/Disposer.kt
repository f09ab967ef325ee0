// Stand-in for the IntelliJ Platform: the tree of disposables (a parent disposes its children first).
package com.intellij.openapi.util

import com.intellij.openapi.Disposable
import java.util.*

object Disposer {
    private val children = IdentityHashMap<Disposable, MutableList<Disposable>>()
    private val disposed = Collections.newSetFromMap(WeakHashMap<Disposable, Boolean>())

    @JvmStatic fun newDisposable(): Disposable = Disposable {}

    @JvmStatic fun register(parent: Disposable, child: Disposable) {
        // If the parent is already disposed, this stub disposes the child at once, whereas the
        // IntelliJ Platform throws.
        if (synchronized(this) { parent in disposed || !children.getOrPut(parent) { mutableListOf() }.add(child) }) dispose(child)
    }

    @JvmStatic fun dispose(disposable: Disposable) {
        val kids = synchronized(this) {
            if (!disposed.add(disposable)) return
            children.remove(disposable).orEmpty()
        }
        kids.asReversed().forEach(::dispose)
        disposable.dispose()
        synchronized(this) { children.values.forEach { it.remove(disposable) } }
    }
}
