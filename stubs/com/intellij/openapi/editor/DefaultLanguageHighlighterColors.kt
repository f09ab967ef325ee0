// Stand-in for the IntelliJ Platform: the default text attribute keys of languages (only those used).
package com.intellij.openapi.editor

import com.intellij.openapi.editor.colors.TextAttributesKey.Companion.createTextAttributesKey as key

/**
 * These keys carry no fallback key, unlike the platform's, which fall back to more general keys.
 */
object DefaultLanguageHighlighterColors {
    val HIGHLIGHTED_REFERENCE = key("DEFAULT_HIGHLIGHTED_REFERENCE"); val CLASS_NAME = key("DEFAULT_CLASS_NAME")
    val INTERFACE_NAME = key("DEFAULT_INTERFACE_NAME"); val PARAMETER = key("DEFAULT_PARAMETER")
    val LOCAL_VARIABLE = key("DEFAULT_LOCAL_VARIABLE"); val CONSTANT = key("DEFAULT_CONSTANT")
    val INSTANCE_FIELD = key("DEFAULT_INSTANCE_FIELD"); val STATIC_FIELD = key("DEFAULT_STATIC_FIELD")
    val FUNCTION_DECLARATION = key("DEFAULT_FUNCTION_DECLARATION"); val FUNCTION_CALL = key("DEFAULT_FUNCTION_CALL")
    val INSTANCE_METHOD = key("DEFAULT_INSTANCE_METHOD"); val STATIC_METHOD = key("DEFAULT_STATIC_METHOD")
    val METADATA = key("DEFAULT_METADATA"); val KEYWORD = key("DEFAULT_KEYWORD"); val LINE_COMMENT = key("DEFAULT_LINE_COMMENT")
    val STRING = key("DEFAULT_STRING"); val NUMBER = key("DEFAULT_NUMBER"); val OPERATION_SIGN = key("DEFAULT_OPERATION_SIGN")
    val LABEL = key("DEFAULT_LABEL")
}
