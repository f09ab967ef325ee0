package dev.j_a.ide.lsp.api.descriptor.customization

import com.intellij.icons.AllIcons
import org.eclipse.lsp4j.SymbolKind
import javax.swing.Icon

/** Icons of the LSP symbol kinds. */
open class ClientSymbolKindSupport {
    open fun icon(kind: SymbolKind?): Icon = when (kind) {
        SymbolKind.Class, SymbolKind.Struct, SymbolKind.Object -> AllIcons.Nodes.Class
        SymbolKind.Interface -> AllIcons.Nodes.Interface
        SymbolKind.Enum, SymbolKind.EnumMember -> AllIcons.Nodes.Enum
        SymbolKind.Method, SymbolKind.Constructor, SymbolKind.Operator -> AllIcons.Nodes.Method
        SymbolKind.Function -> AllIcons.Nodes.Function
        SymbolKind.Field, SymbolKind.Property -> AllIcons.Nodes.Field
        SymbolKind.Variable -> AllIcons.Nodes.Variable
        SymbolKind.Constant -> AllIcons.Nodes.Constant
        SymbolKind.Module, SymbolKind.Namespace, SymbolKind.Package -> AllIcons.Nodes.Package
        else -> AllIcons.Nodes.Unknown
    }
}
