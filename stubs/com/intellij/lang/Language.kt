// Stand-in for the IntelliJ Platform: a language (here every file is plain text).
package com.intellij.lang

import java.util.concurrent.ConcurrentHashMap

open class Language protected constructor(val id: String) {
    open val displayName: String get() = id
    open val baseLanguage: Language? get() = null

    init {
        registered[id] = this
    }

    fun isKindOf(other: Language): Boolean = this == other || other == ANY || baseLanguage?.isKindOf(other) == true

    override fun toString(): String = "Language: $id"

    companion object {
        private val registered = ConcurrentHashMap<String, Language>()

        @JvmField
        val ANY: Language = object : Language("") {}

        @JvmStatic
        fun findLanguageByID(id: String?): Language? = id?.let { registered[it] }

        @JvmStatic
        fun getRegisteredLanguages(): Collection<Language> = registered.values
    }
}

object PlainTextLanguage : Language("TEXT") {
    override val displayName: String get() = "Plain text"
}
