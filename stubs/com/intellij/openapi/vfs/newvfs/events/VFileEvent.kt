// Stand-in for the IntelliJ Platform: the file system events that asynchronous file listeners receive.
package com.intellij.openapi.vfs.newvfs.events

import com.intellij.openapi.vfs.VirtualFile

abstract class VFileEvent(val requestor: Any?) {
    /** The path the event is about, as it stands before the change. */
    abstract val path: String
    abstract val file: VirtualFile?
    val isFromRefresh: Boolean get() = false
}

class VFileCreateEvent(requestor: Any?, val parent: VirtualFile, val childName: String, val isDirectory: Boolean) :
    VFileEvent(requestor) {
    override val path: String get() = parent.path + "/" + childName
    override val file: VirtualFile? get() = parent.findChild(childName)
}

class VFileDeleteEvent(requestor: Any?, override val file: VirtualFile) : VFileEvent(requestor) {
    override val path: String = file.path
}

class VFileMoveEvent(requestor: Any?, override val file: VirtualFile, val newParent: VirtualFile) : VFileEvent(requestor) {
    val oldParent: VirtualFile? = file.parent
    val oldPath: String = file.path
    val newPath: String get() = newParent.path + "/" + file.name
    override val path: String get() = oldPath
}

class VFilePropertyChangeEvent(
    requestor: Any?,
    override val file: VirtualFile,
    val propertyName: String,
    val oldValue: Any?,
    val newValue: Any?,
) : VFileEvent(requestor) {
    val oldPath: String = file.path
    val newPath: String
        get() = if (propertyName == VirtualFile.PROP_NAME) (file.parent?.path ?: "") + "/" + newValue else oldPath
    override val path: String get() = oldPath
}

class VFileContentChangeEvent(requestor: Any?, override val file: VirtualFile) : VFileEvent(requestor) {
    override val path: String = file.path
}
