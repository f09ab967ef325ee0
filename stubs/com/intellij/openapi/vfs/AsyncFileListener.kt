// Stand-in for the IntelliJ Platform: asynchronous file listeners (extension point `com.intellij.vfs.asyncListener`).
package com.intellij.openapi.vfs

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.vfs.newvfs.events.VFileEvent

interface AsyncFileListener {
    fun prepareChange(events: List<VFileEvent>): ChangeApplier?

    interface ChangeApplier {
        fun beforeVfsChange() {}
        fun afterVfsChange() {}
    }

    companion object {
        private val EP = ExtensionPointName.create<AsyncFileListener>("com.intellij.vfs.asyncListener")

        /** Runs [change] on the file system the way the platform does: listeners prepare, then before, change, after. */
        fun <T> fireChange(events: List<VFileEvent>, change: () -> T): T {
            val appliers = EP.extensionList.mapNotNull { it.prepareChange(events) }
            appliers.forEach { it.beforeVfsChange() }
            val result = change()
            appliers.forEach { it.afterVfsChange() }
            return result
        }
    }
}
