// Stand-in for the IntelliJ Platform: a language (here every file is plain text).
package com.intellij.lang

open class Language protected constructor(val id: String) {
    override fun toString(): String = "Language: $id"
}

object PlainTextLanguage : Language("TEXT")
