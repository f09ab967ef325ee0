// Stand-in for the IntelliJ Platform: finding virtual files by URL or path on the local disk.
package com.intellij.openapi.vfs

import java.net.URI
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.ConcurrentHashMap

class VirtualFileManager private constructor() {
    /** Finds the file of a `file:` URL (`file:///a/b`, `file:/a/b`, percent-escaped or not). */
    fun findFileByUrl(url: String): VirtualFile? {
        if (!url.startsWith("file:")) return null
        val path = runCatching { Path.of(URI(url)) }.getOrNull()
            ?: Path.of(url.removePrefix("file:").replace(Regex("^//(?=/)"), ""))
        return LocalFileSystem.getInstance().findFileByNioPath(path)
    }

    companion object {
        private val instance = VirtualFileManager()

        @JvmStatic
        fun getInstance(): VirtualFileManager = instance

        @JvmStatic
        fun constructUrl(path: String): String = "file://$path"
    }
}

class LocalFileSystem private constructor() {
    private val files = ConcurrentHashMap<Path, VirtualFile>()

    fun findFileByPath(path: String): VirtualFile? = findFileByNioPath(Path.of(path))

    fun findFileByNioPath(path: Path): VirtualFile? =
        path.toAbsolutePath().normalize().takeIf { Files.exists(it) }?.let { find(it) }

    fun findFileByIoFile(file: java.io.File): VirtualFile? = findFileByNioPath(file.toPath())

    internal fun find(path: Path): VirtualFile = path.toAbsolutePath().normalize().let { p -> files.computeIfAbsent(p) { VirtualFile(it) } }

    internal fun forget(file: VirtualFile) {
        files.remove(file.toNioPath().toAbsolutePath().normalize())
    }

    internal fun moved(file: VirtualFile, from: Path, to: Path) {
        files.remove(from.toAbsolutePath().normalize())
        files[to.toAbsolutePath().normalize()] = file
    }

    companion object {
        private val instance = LocalFileSystem()

        @JvmStatic
        fun getInstance(): LocalFileSystem = instance
    }
}
