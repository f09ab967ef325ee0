/*
 * Wraps one workspace symbol as a navigation item that is also its own presentation. The two
 * public constructors each set exactly one of workspaceSymbol and symbolInformation, which is what
 * makes the `!!` in the getters hold. Navigation first gets the location, resolving a URI-only
 * workspace symbol at its server when needed. It then opens a fake element built from that
 * location's URI and range.
 */
package dev.ide.lsp.features.workspaceSymbol

import com.intellij.navigation.*
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.psi.NamedLanguageServerFakePsiElement
import dev.j_a.ide.lsp.api.uri.DocumentUri
import org.eclipse.lsp4j.*
import javax.swing.Icon

/** A workspace symbol in a "Go to" popup; navigating opens its location, resolved at the server when it has none. */
class LanguageServerNavigationItem private constructor(
    private val project: Project, val serverConfiguration: LanguageServerConfiguration<*>, val file: VirtualFile,
    private val workspaceSymbol: WorkspaceSymbol?, private val symbolInformation: SymbolInformation?,
) : NavigationItem, ItemPresentation {
    constructor(project: Project, configuration: LanguageServerConfiguration<*>, file: VirtualFile, symbol: WorkspaceSymbol) :
        this(project, configuration, file, symbol, null)

    constructor(project: Project, configuration: LanguageServerConfiguration<*>, file: VirtualFile, symbol: SymbolInformation) :
        this(project, configuration, file, null, symbol)

    /**
     * The WorkspaceSymbol is preferred; symbolInformation is read only when it is absent.
     */
    val symbolKind: SymbolKind get() = workspaceSymbol?.kind ?: symbolInformation!!.kind
    override val name: String get() = workspaceSymbol?.name ?: symbolInformation!!.name
    override val presentation get() = this
    override val presentableText get() = name
    /**
     * A container "Foo" in file a.kt gives "Foo (a.kt)"; an empty or missing container gives just
     * "a.kt".
     */
    override val locationString get() = (workspaceSymbol?.containerName ?: symbolInformation?.containerName)
        ?.takeIf { it.isNotEmpty() }?.let { "$it (${file.name})" } ?: file.name

    override fun getIcon(unused: Boolean): Icon = SymbolIconProvider(this)()

    /** The symbol's location; a workspace symbol given with a URI only is resolved at its server. */
    fun location(): Location? = workspaceSymbol?.location?.takeIf { it.isLeft }?.left ?: symbolInformation?.location
        ?: runBlockingCancellable { serverConfiguration.sendRequestAsync(resolveSymbolLocation(workspaceSymbol!!)) }?.takeIf { it.isLeft }?.left

    override fun navigate(requestFocus: Boolean) {
        val location = location() ?: return
        // Navigation silently does nothing when no location is found or no element can be made for
        // the URI and range.
        NamedLanguageServerFakePsiElement.of(project, serverConfiguration.positionEncoding, DocumentUri.of(location.uri), location.range)?.navigate(requestFocus)
    }

    /**
     * Reports true before any location is known, so navigate may still end without moving.
     */
    override fun canNavigate() = true
}
