/*
 * Lists the token type and modifier names the LSP standard defines, split from one space-separated
 * string into a new list on each call.
 */
package dev.j_a.ide.lsp.api.semanticTokens

object SemanticTokenTypes {
    @JvmStatic
    fun registeredNames() = ("namespace type class enum interface struct typeParameter parameter variable property enumMember event " +
        "function method macro keyword modifier comment string number regexp operator decorator").split(' ')
}

object SemanticTokenModifiers {
    @JvmStatic
    fun registeredNames() = "declaration definition readonly static deprecated abstract async modification documentation defaultLibrary".split(' ')
}
