// Stand-in for the IntelliJ Platform: file types (here one plain-text file type for every file).
package com.intellij.openapi.fileTypes

interface FileType

object PlainTextFileType : FileType
