/*
 * Feeds language-server workspace symbols into the Go to Class popup through the base contributor,
 * using its own lookup key. isSuitable takes the symbol kind from the WorkspaceSymbol when one is
 * present and otherwise from the SymbolInformation. The configuration's workspaceSymbolSupport
 * then decides through showInGotoClass.
 */
package dev.ide.lsp.features.workspaceSymbol

import com.intellij.navigation.GotoClassContributor
import com.intellij.navigation.NavigationItem
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import org.eclipse.lsp4j.SymbolInformation
import org.eclipse.lsp4j.WorkspaceSymbol

class LanguageServerGotoClassContributor :
        AbstractLanguageServerChooseByNameContributor(lookupKey), GotoClassContributor {
    public override fun getQualifiedName(item: NavigationItem): String? {
        return item.name
    }

    public override fun getQualifiedNameSeparator(): String? {
        return null
    }

    public override fun isSuitable(
        configuration: LanguageServerConfiguration<*>,
        workspaceSymbol: WorkspaceSymbol?,
        symbolInformation: SymbolInformation?
    ): Boolean {
        try {
            // When both arguments are null, kind is null, and showInGotoClass receives null.
            val kind =
                    if (workspaceSymbol != null) workspaceSymbol.kind else symbolInformation?.kind
            return configuration.descriptor.clientCustomization.workspaceSymbolSupport
                    .showInGotoClass(kind)
        } catch (e: IllegalStateException) {
            // The exception is rethrown unchanged, so a failed lookup reaches the caller instead
            // of counting as unsuitable.
            rethrowIllegalState(e)
        }
    }

    private fun rethrowIllegalState(e: IllegalStateException): Nothing {
        throw e
    }

    companion object {
        private val lookupKey: String =
                decode("", 12, intArrayOf(2, 9, 91, 24, 112, 121, 39))

        // XOR-decodes the stored literal, character by character.
        private fun decode(encoded: String, key: Int, mask: IntArray): String {
            val chars = encoded.toCharArray()
            var i = 0
            while (i < chars.size) {
                // Each character is XORed with key xor mask[i % 7]. With key 12, index 0 uses 12
                // xor 2 = 14, and index 7 reuses mask[0].
                chars[i] = (chars[i].code xor (key xor mask[i % 7])).toChar()
                i++
            }
            return String(chars).intern()
        }
    }
}
