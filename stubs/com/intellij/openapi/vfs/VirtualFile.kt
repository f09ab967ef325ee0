// Stand-in for the IntelliJ Platform: files on the local disk (one instance per path), finding them, file listeners.
package com.intellij.openapi.vfs

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileTypes.*
import com.intellij.openapi.vfs.newvfs.events.*
import java.net.URI
import java.nio.file.*
import java.util.concurrent.ConcurrentHashMap

open class VirtualFile internal constructor(@Volatile private var nioPath: Path) {
    val name: String get() = nioPath.fileName?.toString() ?: nioPath.toString()
    val presentableName: String get() = name
    val extension: String? get() = if ('.' in name) name.substringAfterLast('.') else null
    val path: String get() = nioPath.toString().replace('\\', '/')
    val isDirectory: Boolean get() = Files.isDirectory(nioPath)
    /**
     * Here a file is valid exactly while its path exists on disk, whereas the IntelliJ Platform
     * keeps a file valid until the platform itself registers its deletion.
     */
    val isValid: Boolean get() = Files.exists(nioPath)
    /**
     * Every file is plain text in this stub, whereas the IntelliJ Platform picks the type from the
     * registered file types.
     */
    val fileType: FileType get() = PlainTextFileType
    val parent: VirtualFile? get() = nioPath.parent?.let { LocalFileSystem.findFileByNioPath(it) }

    fun findChild(name: String): VirtualFile? = LocalFileSystem.findFileByNioPath(nioPath.resolve(name))
    fun contentsToByteArray(): ByteArray = Files.readAllBytes(nioPath)
    /**
     * Content, create, delete, rename and move run here without a write action, whereas the
     * IntelliJ Platform requires one for these changes.
     */
    fun setBinaryContent(content: ByteArray) { fireChange(VFileContentChangeEvent(path)) { Files.write(nioPath, content) } }

    fun createChildData(requestor: Any?, name: String): VirtualFile =
        fireChange(VFileCreateEvent("$path/$name")) { LocalFileSystem.find(Files.createFile(nioPath.resolve(name))) }

    fun delete(requestor: Any?) = fireChange(VFileDeleteEvent(path)) {
        Files.walk(nioPath).use { s -> s.sorted(Comparator.reverseOrder()).forEach(Files::delete) }
        LocalFileSystem.files.remove(nioPath)
    }

    fun rename(requestor: Any?, newName: String) =
        fireChange(VFilePropertyChangeEvent(path, PROP_NAME, "${parent?.path.orEmpty()}/$newName")) { moveTo(nioPath.resolveSibling(newName)) }

    fun move(requestor: Any?, newParent: VirtualFile) =
        fireChange(VFileMoveEvent(path, "${newParent.path}/$name")) { moveTo(newParent.nioPath.resolve(name)) }

    private fun moveTo(target: Path) {
        Files.move(nioPath, target)
        LocalFileSystem.files.let { it.remove(nioPath); it[target] = this }
        nioPath = target
    }

    override fun toString(): String = "file://$path"

    companion object {
        const val PROP_NAME = "name"
    }
}

object VirtualFileManager {
    @JvmStatic fun getInstance() = this

    fun findFileByUrl(url: String): VirtualFile? {
        if (!url.startsWith("file:")) return null
        val path = runCatching { Path.of(URI(url)) }.getOrNull() ?: Path.of(url.removePrefix("file:").replace(Regex("^//(?=/)"), ""))
        return LocalFileSystem.findFileByNioPath(path)
    }
}

object LocalFileSystem {
    @JvmStatic fun getInstance() = this
    internal val files = ConcurrentHashMap<Path, VirtualFile>()
    fun findFileByNioPath(path: Path): VirtualFile? = path.toAbsolutePath().normalize().takeIf { Files.exists(it) }?.let { find(it) }
    internal fun find(path: Path): VirtualFile = files.computeIfAbsent(path.toAbsolutePath().normalize()) { VirtualFile(it) }
}

interface AsyncFileListener {
    fun prepareChange(events: List<VFileEvent>): ChangeApplier?

    interface ChangeApplier {
        fun beforeVfsChange() {}
        fun afterVfsChange() {}
    }
}

private val ASYNC_LISTENERS = ExtensionPointName.create<AsyncFileListener>("com.intellij.vfs.asyncListener")

private fun <T> fireChange(event: VFileEvent, change: () -> T): T {
    val appliers = ASYNC_LISTENERS.extensionList.mapNotNull { it.prepareChange(listOf(event)) }
    appliers.forEach { it.beforeVfsChange() }
    return change().also { appliers.forEach { it.afterVfsChange() } }
}

interface VirtualFileSet : MutableSet<VirtualFile>

object VfsUtil {
    @JvmStatic
    fun createCompactVirtualFileSet(files: Collection<VirtualFile>): VirtualFileSet =
        object : VirtualFileSet, MutableSet<VirtualFile> by LinkedHashSet(files) {}
}
