package dev.ide.lsp.impl

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.awaitCancellation

// Waits until the coroutine is cancelled, then disposes the held disposable, if any
internal fun disposeOnCancel(disposableRef: AtomicReference<Disposable>): suspend CoroutineScope.() -> Unit =
        {
            try {
                awaitCancellation()
            } finally {
                disposableRef.getAndSet(null)?.let(Disposer::dispose)
            }
        }
