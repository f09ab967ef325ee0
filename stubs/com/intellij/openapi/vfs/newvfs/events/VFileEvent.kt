// Stand-in for the IntelliJ Platform: the file system events that asynchronous file listeners receive.
package com.intellij.openapi.vfs.newvfs.events

abstract class VFileEvent(val path: String)
class VFileCreateEvent(path: String) : VFileEvent(path)
class VFileDeleteEvent(path: String) : VFileEvent(path)
class VFileContentChangeEvent(path: String) : VFileEvent(path)
class VFileMoveEvent(val oldPath: String, val newPath: String) : VFileEvent(oldPath)
class VFilePropertyChangeEvent(val oldPath: String, val propertyName: String, val newPath: String) : VFileEvent(oldPath)
