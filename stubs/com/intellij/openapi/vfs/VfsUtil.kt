// Stand-in for the IntelliJ Platform: virtual file helpers and file sets.
package com.intellij.openapi.vfs

import java.net.URI
import java.nio.file.Path

interface VirtualFileSet : MutableSet<VirtualFile> {
    fun freezed(): Set<VirtualFile>
}

private class VirtualFileSetImpl(private val set: MutableSet<VirtualFile>) : VirtualFileSet, MutableSet<VirtualFile> by set {
    override fun freezed(): Set<VirtualFile> = set.toSet()
    override fun equals(other: Any?): Boolean = set == other
    override fun hashCode(): Int = set.hashCode()
    override fun toString(): String = set.toString()
}

object VfsUtil {
    @JvmStatic
    fun createCompactVirtualFileSet(): VirtualFileSet = VirtualFileSetImpl(LinkedHashSet())

    @JvmStatic
    fun createCompactVirtualFileSet(files: Collection<VirtualFile>): VirtualFileSet = VirtualFileSetImpl(LinkedHashSet(files))

    @JvmStatic
    fun findFileByIoFile(file: java.io.File, refresh: Boolean): VirtualFile? = LocalFileSystem.getInstance().findFileByIoFile(file)

    @JvmStatic
    fun findFile(path: Path, refresh: Boolean): VirtualFile? = LocalFileSystem.getInstance().findFileByNioPath(path)

    @JvmStatic
    fun findFileByURL(url: java.net.URL): VirtualFile? = VirtualFileManager.getInstance().findFileByUrl(url.toString())

    @JvmStatic
    fun isAncestor(ancestor: VirtualFile, file: VirtualFile, strict: Boolean): Boolean {
        val a = ancestor.toNioPath()
        val f = file.toNioPath()
        return f.startsWith(a) && !(strict && a == f)
    }

    @JvmStatic
    fun getRelativePath(file: VirtualFile, ancestor: VirtualFile): String? =
        if (isAncestor(ancestor, file, false)) ancestor.toNioPath().relativize(file.toNioPath()).toString().replace('\\', '/') else null

    @JvmStatic
    fun toUri(file: VirtualFile): URI = file.toNioPath().toUri()
}
