// Stand-in for the IntelliJ Platform: search scopes (which files a search looks into).
package com.intellij.psi.search

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.nio.file.Paths

abstract class SearchScope {
    abstract fun contains(file: VirtualFile): Boolean
}

abstract class GlobalSearchScope(val project: Project?) : SearchScope() {
    companion object {
        fun allScope(project: Project): GlobalSearchScope = object : GlobalSearchScope(project) {
            override fun contains(file: VirtualFile) = true
        }

        fun projectScope(project: Project): GlobalSearchScope = object : GlobalSearchScope(project) {
            // Files under the base path count here, not the project's content roots.
            override fun contains(file: VirtualFile) = Paths.get(file.path).startsWith(project.basePath)
        }
    }
}
