// Stand-in for the IntelliJ Platform: a named key of text attributes (colours live in the colour scheme).
package com.intellij.openapi.editor.colors

class TextAttributesKey private constructor(val externalName: String) {
    override fun toString(): String = externalName

    companion object {
        @JvmStatic
        fun createTextAttributesKey(externalName: String): TextAttributesKey = TextAttributesKey(externalName)
    }
}
