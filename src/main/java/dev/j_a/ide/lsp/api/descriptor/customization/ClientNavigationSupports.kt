package dev.j_a.ide.lsp.api.descriptor.customization

import com.intellij.icons.AllIcons
import com.intellij.openapi.editor.Document
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile
import com.intellij.usages.impl.rules.UsageType
import org.eclipse.lsp4j.SymbolKind
import org.eclipse.lsp4j.SymbolKind.*
import javax.swing.Icon

/** Icons of the LSP symbol kinds. */
open class ClientSymbolKindSupport {
    open fun icon(kind: SymbolKind?): Icon = when (kind) {
        Class, Struct, Object -> AllIcons.Nodes.Class
        Interface -> AllIcons.Nodes.Interface
        SymbolKind.Enum, EnumMember -> AllIcons.Nodes.Enum
        Method, Constructor, Operator -> AllIcons.Nodes.Method
        Function -> AllIcons.Nodes.Function
        Field, Property -> AllIcons.Nodes.Field
        Variable -> AllIcons.Nodes.Variable
        Constant -> AllIcons.Nodes.Constant
        Module, Namespace, Package -> AllIcons.Nodes.Package
        else -> AllIcons.Nodes.Unknown
    }
}

/** Which workspace symbols the client offers in "Go to Class" and "Go to Symbol". */
open class ClientWorkspaceSymbolSupport {
    open fun showInGotoClass(kind: SymbolKind?): Boolean = kind in setOf(Class, Interface, Struct, SymbolKind.Enum)
    open fun showInGotoSymbol(kind: SymbolKind?): Boolean = true
}

/** How the client finds the word at an offset; the default takes the identifier characters around it. */
open class ClientWordSelectionSupport {
    open fun expandToWord(document: Document, offset: Int, file: PsiFile): TextRange =
        ClientLanguageSyntaxSupport.identifierRange(document.charsSequence, offset) ?: TextRange(offset, offset)
}

/** Usage types of the references found by the server; null lets the client use its default type. */
open class ClientFindUsagesSupport {
    open fun findUsageType(file: PsiFile, range: TextRange): UsageType? = null
}
