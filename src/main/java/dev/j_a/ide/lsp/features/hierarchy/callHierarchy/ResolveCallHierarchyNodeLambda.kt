/*
 * Resolves the root node of a call hierarchy by having the browser's configuration send the
 * prepare request and then building the descriptor from the answer under a read action.
 */
package dev.j_a.ide.lsp.features.hierarchy.callHierarchy

import com.intellij.openapi.application.readAction
import com.intellij.psi.PsiElement

import dev.j_a.ide.lsp.features.hierarchy.LanguageServerHierarchyNodeDescriptor

import kotlinx.coroutines.CoroutineScope

import org.eclipse.lsp4j.Position
import org.eclipse.lsp4j.TextDocumentIdentifier

/** Prepares the call hierarchy at [position] and wraps the single returned item into a node descriptor. */
internal class ResolveCallHierarchyNodeLambda(
    private val browser: LanguageServerCallHierarchyBrowser,
    private val identifier: TextDocumentIdentifier,
    private val position: Position,
    private val element: PsiElement
) : suspend (CoroutineScope) -> LanguageServerHierarchyNodeDescriptor? {

    override suspend operator fun invoke(scope: CoroutineScope): LanguageServerHierarchyNodeDescriptor? {
        // Returns null when the answer is null, empty or holds more than one item, because
        // singleOrNull accepts only exactly one; two returned items give no node.
        return browser.configuration.sendRequestAsync(PrepareCallHierarchyLambda(this.identifier, this.position))
            ?.singleOrNull()
            ?.let { item ->
                readAction {
                    // The descriptor builds on a PSI element, so it is created inside readAction,
                    // and the lambda is invoked at once rather than stored.
                    CreateNodeDescriptorLambda(browser, element, item)()
                }
            }
    }
}
