// Stand-in for the IntelliJ Platform: threading assertions (lenient here: they only return).
package com.intellij.util.concurrency

object ThreadingAssertions {
    @JvmStatic fun assertBackgroundThread() {}
    @JvmStatic fun assertEventDispatchThread() {}
    @JvmStatic fun assertReadAccess() {}
    @JvmStatic fun assertNoReadAccess() {}
    @JvmStatic fun assertWriteAccess() {}
}
