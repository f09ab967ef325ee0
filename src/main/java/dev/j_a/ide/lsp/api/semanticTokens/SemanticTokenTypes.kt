package dev.j_a.ide.lsp.api.semanticTokens

import java.util.concurrent.CopyOnWriteArrayList
import org.eclipse.lsp4j.SemanticTokenModifiers as Lsp4jModifiers
import org.eclipse.lsp4j.SemanticTokenTypes as Lsp4jTypes

/** The semantic token types the client knows: the protocol's own and those registered for a server. */
object SemanticTokenTypes {
    private val names = CopyOnWriteArrayList(
        listOf(
            Lsp4jTypes.Namespace, Lsp4jTypes.Type, Lsp4jTypes.Class, Lsp4jTypes.Enum, Lsp4jTypes.Interface,
            Lsp4jTypes.Struct, Lsp4jTypes.TypeParameter, Lsp4jTypes.Parameter, Lsp4jTypes.Variable, Lsp4jTypes.Property,
            Lsp4jTypes.EnumMember, Lsp4jTypes.Event, Lsp4jTypes.Function, Lsp4jTypes.Method, Lsp4jTypes.Macro,
            Lsp4jTypes.Keyword, Lsp4jTypes.Modifier, Lsp4jTypes.Comment, Lsp4jTypes.String, Lsp4jTypes.Number,
            Lsp4jTypes.Regexp, Lsp4jTypes.Operator, Lsp4jTypes.Decorator,
        )
    )

    fun register(name: String) {
        names.addIfAbsent(name)
    }

    @JvmStatic
    fun registeredNames(): List<String> = names.toList()
}

/** The semantic token modifiers the client knows: the protocol's own and those registered for a server. */
object SemanticTokenModifiers {
    private val names = CopyOnWriteArrayList(
        listOf(
            Lsp4jModifiers.Declaration, Lsp4jModifiers.Definition, Lsp4jModifiers.Readonly, Lsp4jModifiers.Static,
            Lsp4jModifiers.Deprecated, Lsp4jModifiers.Abstract, Lsp4jModifiers.Async, Lsp4jModifiers.Modification,
            Lsp4jModifiers.Documentation, Lsp4jModifiers.DefaultLibrary,
        )
    )

    fun register(name: String) {
        names.addIfAbsent(name)
    }

    @JvmStatic
    fun registeredNames(): List<String> = names.toList()
}
