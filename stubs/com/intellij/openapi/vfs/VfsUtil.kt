// Stand-in for the IntelliJ Platform: virtual file helpers and file sets.
package com.intellij.openapi.vfs

interface VirtualFileSet : MutableSet<VirtualFile>

private class VirtualFileSetImpl(private val set: MutableSet<VirtualFile>) : VirtualFileSet, MutableSet<VirtualFile> by set {
    override fun equals(other: Any?): Boolean = set == other
    override fun hashCode(): Int = set.hashCode()
    override fun toString(): String = set.toString()
}

object VfsUtil {
    @JvmStatic
    fun createCompactVirtualFileSet(files: Collection<VirtualFile>): VirtualFileSet = VirtualFileSetImpl(LinkedHashSet(files))
}
