// Stand-in for the IntelliJ Platform: the default text attribute keys of languages (only those used).
package com.intellij.openapi.editor

import com.intellij.openapi.editor.colors.TextAttributesKey

object DefaultLanguageHighlighterColors {
    @JvmField val HIGHLIGHTED_REFERENCE: TextAttributesKey = TextAttributesKey.createTextAttributesKey("DEFAULT_HIGHLIGHTED_REFERENCE")
    @JvmField val CLASS_NAME: TextAttributesKey = TextAttributesKey.createTextAttributesKey("DEFAULT_CLASS_NAME")
    @JvmField val INTERFACE_NAME: TextAttributesKey = TextAttributesKey.createTextAttributesKey("DEFAULT_INTERFACE_NAME")
    @JvmField val PARAMETER: TextAttributesKey = TextAttributesKey.createTextAttributesKey("DEFAULT_PARAMETER")
    @JvmField val LOCAL_VARIABLE: TextAttributesKey = TextAttributesKey.createTextAttributesKey("DEFAULT_LOCAL_VARIABLE")
    @JvmField val CONSTANT: TextAttributesKey = TextAttributesKey.createTextAttributesKey("DEFAULT_CONSTANT")
    @JvmField val INSTANCE_FIELD: TextAttributesKey = TextAttributesKey.createTextAttributesKey("DEFAULT_INSTANCE_FIELD")
    @JvmField val STATIC_FIELD: TextAttributesKey = TextAttributesKey.createTextAttributesKey("DEFAULT_STATIC_FIELD")
    @JvmField val FUNCTION_DECLARATION: TextAttributesKey = TextAttributesKey.createTextAttributesKey("DEFAULT_FUNCTION_DECLARATION")
    @JvmField val FUNCTION_CALL: TextAttributesKey = TextAttributesKey.createTextAttributesKey("DEFAULT_FUNCTION_CALL")
    @JvmField val INSTANCE_METHOD: TextAttributesKey = TextAttributesKey.createTextAttributesKey("DEFAULT_INSTANCE_METHOD")
    @JvmField val STATIC_METHOD: TextAttributesKey = TextAttributesKey.createTextAttributesKey("DEFAULT_STATIC_METHOD")
    @JvmField val METADATA: TextAttributesKey = TextAttributesKey.createTextAttributesKey("DEFAULT_METADATA")
    @JvmField val KEYWORD: TextAttributesKey = TextAttributesKey.createTextAttributesKey("DEFAULT_KEYWORD")
    @JvmField val LINE_COMMENT: TextAttributesKey = TextAttributesKey.createTextAttributesKey("DEFAULT_LINE_COMMENT")
    @JvmField val STRING: TextAttributesKey = TextAttributesKey.createTextAttributesKey("DEFAULT_STRING")
    @JvmField val NUMBER: TextAttributesKey = TextAttributesKey.createTextAttributesKey("DEFAULT_NUMBER")
    @JvmField val OPERATION_SIGN: TextAttributesKey = TextAttributesKey.createTextAttributesKey("DEFAULT_OPERATION_SIGN")
    @JvmField val LABEL: TextAttributesKey = TextAttributesKey.createTextAttributesKey("DEFAULT_LABEL")
}
