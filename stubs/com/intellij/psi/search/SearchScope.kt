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
        /** Every file. */
        @JvmStatic
        fun allScope(project: Project): GlobalSearchScope = object : GlobalSearchScope(project) {
            override fun contains(file: VirtualFile): Boolean = true
        }

        /** The files under the project's folder. */
        @JvmStatic
        fun projectScope(project: Project): GlobalSearchScope = object : GlobalSearchScope(project) {
            override fun contains(file: VirtualFile): Boolean = Paths.get(file.path).startsWith(project.basePath)
        }
    }
}
