// Stand-in for the IntelliJ Platform: file types (here one plain-text file type for every file).
package com.intellij.openapi.fileTypes

import com.intellij.lang.Language
import com.intellij.lang.PlainTextLanguage
import com.intellij.openapi.vfs.VirtualFile

interface FileType {
    val name: String
    val description: String
    val defaultExtension: String
    val isBinary: Boolean get() = false
}

abstract class LanguageFileType(val language: Language) : FileType

object PlainTextFileType : LanguageFileType(PlainTextLanguage) {
    override val name: String get() = "PLAIN_TEXT"
    override val description: String get() = "Plain text"
    override val defaultExtension: String get() = "txt"
}

class FileTypeManager private constructor() {
    fun getFileTypeByFile(file: VirtualFile): FileType = PlainTextFileType

    companion object {
        private val instance = FileTypeManager()

        @JvmStatic
        fun getInstance(): FileTypeManager = instance
    }
}
