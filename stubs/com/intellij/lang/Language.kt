// Stand-in for the IntelliJ Platform: a language (here every file is plain text).
package com.intellij.lang

open class Language protected constructor(val id: String) {
    open val displayName: String get() = id

    override fun toString(): String = "Language: $id"

    companion object {
        @JvmField
        val ANY: Language = object : Language("") {}
    }
}

object PlainTextLanguage : Language("TEXT") {
    override val displayName: String get() = "Plain text"
}
