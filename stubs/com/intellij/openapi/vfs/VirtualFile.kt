// Stand-in for the IntelliJ Platform: a file or folder on disk (one instance per path, `file://` URLs).
package com.intellij.openapi.vfs

import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.fileTypes.FileTypeManager
import com.intellij.openapi.vfs.newvfs.events.VFileContentChangeEvent
import com.intellij.openapi.vfs.newvfs.events.VFileCreateEvent
import com.intellij.openapi.vfs.newvfs.events.VFileDeleteEvent
import com.intellij.openapi.vfs.newvfs.events.VFileMoveEvent
import com.intellij.openapi.vfs.newvfs.events.VFilePropertyChangeEvent
import java.nio.charset.Charset
import java.nio.file.Files
import java.nio.file.Path

open class VirtualFile internal constructor(path: Path) {
    @Volatile
    private var nioPath: Path = path

    val name: String get() = nioPath.fileName?.toString() ?: nioPath.toString()
    val presentableName: String get() = name
    val extension: String? get() = if ('.' in name) name.substringAfterLast('.') else null
    val path: String get() = nioPath.toString().replace('\\', '/')
    val url: String get() = VirtualFileManager.constructUrl(path)
    val fileSystem: LocalFileSystem get() = LocalFileSystem.getInstance()
    val isDirectory: Boolean get() = Files.isDirectory(nioPath)
    val isValid: Boolean get() = Files.exists(nioPath)
    val isWritable: Boolean get() = Files.isWritable(nioPath)
    @Volatile
    var modificationStamp: Long = 0
        private set
    val charset: Charset get() = Charsets.UTF_8
    val fileType: FileType get() = FileTypeManager.getInstance().getFileTypeByFile(this)

    val parent: VirtualFile? get() = nioPath.parent?.let { fileSystem.findFileByNioPath(it) }

    val children: Array<VirtualFile>
        get() = if (!isDirectory) emptyArray()
        else Files.list(nioPath).use { s -> s.sorted().map { fileSystem.find(it) }.toList().toTypedArray() }

    fun toNioPath(): Path = nioPath

    fun findChild(name: String): VirtualFile? = fileSystem.findFileByNioPath(nioPath.resolve(name))

    fun contentsToByteArray(): ByteArray = Files.readAllBytes(nioPath)

    fun setBinaryContent(content: ByteArray) = AsyncFileListener.fireChange(listOf(VFileContentChangeEvent(null, this))) {
        Files.write(nioPath, content)
        modificationStamp++
        Unit
    }

    fun createChildData(requestor: Any?, name: String): VirtualFile =
        AsyncFileListener.fireChange(listOf(VFileCreateEvent(requestor, this, name, false))) {
            fileSystem.find(Files.createFile(nioPath.resolve(name)))
        }

    fun createChildDirectory(requestor: Any?, name: String): VirtualFile =
        AsyncFileListener.fireChange(listOf(VFileCreateEvent(requestor, this, name, true))) {
            fileSystem.find(Files.createDirectory(nioPath.resolve(name)))
        }

    fun delete(requestor: Any?) = AsyncFileListener.fireChange(listOf(VFileDeleteEvent(requestor, this))) {
        if (isDirectory) Files.walk(nioPath).use { s -> s.sorted(Comparator.reverseOrder()).forEach(Files::delete) }
        else Files.delete(nioPath)
        fileSystem.forget(this)
    }

    fun rename(requestor: Any?, newName: String) =
        AsyncFileListener.fireChange(listOf(VFilePropertyChangeEvent(requestor, this, PROP_NAME, name, newName))) {
            moveTo(nioPath.resolveSibling(newName))
        }

    fun move(requestor: Any?, newParent: VirtualFile) =
        AsyncFileListener.fireChange(listOf(VFileMoveEvent(requestor, this, newParent))) { moveTo(newParent.nioPath.resolve(name)) }

    private fun moveTo(target: Path) {
        Files.move(nioPath, target)
        fileSystem.moved(this, nioPath, target)
        nioPath = target
    }

    override fun toString(): String = "file://$path"

    companion object {
        const val PROP_NAME = "name"
    }
}
