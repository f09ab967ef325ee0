/*
 * Bundles the inputs of a definition lookup so that the service's applyResults can later run as a
 * plain no-argument callback.
 */
package dev.j_a.ide.lsp.features.definition

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement

import dev.j_a.ide.lsp.api.LanguageServerConfiguration

import org.eclipse.lsp4j.Location
import org.eclipse.lsp4j.LocationLink
import org.eclipse.lsp4j.jsonrpc.messages.Either

/**
 * The elements list is passed to applyResults as the same instance it was given, and result holds
 * either Locations or LocationLinks.
 */
internal class ApplyDefinitionResults(
    private val service: DefaultLanguageServerDefinitionService,
    private val elements: MutableList<PsiElement>,
    private val project: Project,
    private val configuration: LanguageServerConfiguration<*>,
    private val element: PsiElement?,
    private val uri: String,
    private val result: Either<List<Location>, List<LocationLink>>,
) : () -> Unit {
    override fun invoke() = applyDefinitions()

    fun applyDefinitions(): kotlin.Unit =
        service.applyResults(
            elements,
            project,
            configuration,
            element,
            uri,
            result,
        )
}
