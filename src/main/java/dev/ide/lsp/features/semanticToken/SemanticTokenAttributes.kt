/*
 * Maps semantic token types and modifiers to the IDE's default language highlighting keys, so
 * tokens take their colours from the active scheme.
 */
package dev.ide.lsp.features.semanticToken

import com.intellij.openapi.editor.DefaultLanguageHighlighterColors as Colors
import com.intellij.openapi.editor.colors.TextAttributesKey
import org.eclipse.lsp4j.SemanticTokenModifiers as Modifiers
import org.eclipse.lsp4j.SemanticTokenTypes as Types

/** The editor colours of a semantic token of [type] with [modifiers]; null for types without a colour. */
internal fun textAttributesKey(type: String, modifiers: List<String>): TextAttributesKey? = when (type) {
    // All type-like kinds, namespaces included, share the class name colour.
    Types.Namespace, Types.Type, Types.Class, Types.Enum, Types.Struct, Types.TypeParameter -> Colors.CLASS_NAME
    Types.Interface -> Colors.INTERFACE_NAME
    Types.Parameter -> Colors.PARAMETER
    // A variable with the readonly modifier is coloured as a constant; for example "variable" with
    // ["readonly"] gives CONSTANT, and with no modifiers it gives LOCAL_VARIABLE.
    Types.Variable -> if (Modifiers.Readonly in modifiers) Colors.CONSTANT else Colors.LOCAL_VARIABLE
    // Only the static modifier switches properties and events from instance to static field
    // colour.
    Types.Property, Types.Event -> if (Modifiers.Static in modifiers) Colors.STATIC_FIELD else Colors.INSTANCE_FIELD
    Types.EnumMember -> Colors.CONSTANT
    // Functions differ only by the declaration modifier; a call without it gets the call colour.
    Types.Function -> if (Modifiers.Declaration in modifiers) Colors.FUNCTION_DECLARATION else Colors.FUNCTION_CALL
    // Methods are split by the static modifier alone, not by declaration.
    Types.Method -> if (Modifiers.Static in modifiers) Colors.STATIC_METHOD else Colors.INSTANCE_METHOD
    Types.Macro, Types.Decorator -> Colors.METADATA
    Types.Keyword, Types.Modifier -> Colors.KEYWORD
    Types.Comment -> Colors.LINE_COMMENT
    Types.String, Types.Regexp -> Colors.STRING
    Types.Number -> Colors.NUMBER
    Types.Operator -> Colors.OPERATION_SIGN
    "label" -> Colors.LABEL
    else -> null
}
