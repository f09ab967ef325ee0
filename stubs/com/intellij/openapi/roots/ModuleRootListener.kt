// Stand-in for the IntelliJ Platform: listeners told before and after the project's roots change.
package com.intellij.openapi.roots

import com.intellij.openapi.project.Project
import com.intellij.util.messages.Topic

class ModuleRootEvent(val project: Project)

interface ModuleRootListener {
    fun beforeRootsChange(event: ModuleRootEvent) {}
    fun rootsChanged(event: ModuleRootEvent) {}

    companion object {
        @JvmField
        val TOPIC: Topic<ModuleRootListener> = Topic("project root changes", ModuleRootListener::class.java)
    }
}
