/*
 * Subclasses pass in a server/client feature pair and the hierarchy view type to open. getTarget
 * offers the element at the caret only if some server supports both features for the file.
 * createHierarchyBrowser looks up the same first configuration again and passes it to the
 * subclass's createBrowser. browserActivated then switches to the view type. positionOf turns a
 * PSI element into the LSP document identifier and position that hierarchy requests need.
 */
package dev.j_a.ide.lsp.features.hierarchy

import com.intellij.ide.hierarchy.*
import com.intellij.openapi.actionSystem.*
import com.intellij.openapi.application.runReadAction
import com.intellij.psi.*
import dev.j_a.ide.lsp.api.*
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeature
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeature
import dev.j_a.ide.lsp.api.uri.DocumentUri
import org.eclipse.lsp4j.*

/** Offers the [viewType] hierarchy for the element at the caret in files whose server supports the features. */
abstract class LanguageServerHierarchyProvider(
    private val serverFeature: ServerFeature<*>,
    private val clientFeature: ClientFeature,
    private val viewType: String,
) : HierarchyProvider {
    abstract fun createBrowser(target: PsiElement, configuration: LanguageServerConfiguration<*>): HierarchyBrowserBaseEx

    override fun getTarget(dataContext: DataContext): PsiElement? {
        val editor = CommonDataKeys.EDITOR.getData(dataContext) ?: return null
        val file = CommonDataKeys.PSI_FILE.getData(dataContext) ?: return null
        // Returns null when no server qualifies or there is no element at the caret, so no
        // hierarchy is offered.
        return configurationFor(file)?.let { file.findElementAt(editor.caretModel.offset) }
    }

    // The `!!` relies on getTarget having found a configuration for the same file before this is
    // called.
    override fun createHierarchyBrowser(target: PsiElement): HierarchyBrowser = createBrowser(target, configurationFor(target)!!)

    override fun browserActivated(hierarchyBrowser: HierarchyBrowser) = (hierarchyBrowser as HierarchyBrowserBaseEx).changeView(viewType)

    private fun configurationFor(element: PsiElement): LanguageServerConfiguration<*>? {
        val file = element.containingFile.virtualFile
        // When several servers qualify, only the first is used.
        return LanguageServerManager.getInstance(element.project).findServerConfigurations { it.isSupported(file, serverFeature, clientFeature) }.firstOrNull()
    }
}

internal fun HierarchyBrowserBaseEx.positionOf(element: PsiElement, configuration: LanguageServerConfiguration<*>): Pair<TextDocumentIdentifier, Position>? =
    runReadAction {
        val file = element.containingFile
        val document = PsiDocumentManager.getInstance(myProject).getDocument(file) ?: return@runReadAction null
        // Uses the element's textOffset, converted with the server's position encoding; the result
        // is null when the file has no document.
        DocumentUri.of(file.virtualFile).asIdentifier() to configuration.positionEncoding.toPosition(document, element.textOffset)
    }
