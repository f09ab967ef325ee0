/*
 * On each invocation, pairs every navigation target with its presentation computed for the
 * project, keeping the input order. The pairs have the shape that TargetPresentationMapper and
 * NavigateToTarget accept.
 */
package dev.j_a.ide.lsp.features.implementation

import com.intellij.openapi.project.Project
import com.intellij.platform.backend.presentation.TargetPresentation
import dev.ide.lsp.impl.NavigationTarget

internal class TargetPresentations(
    private val targets: List<NavigationTarget>,
    private val project: Project,
) : () -> List<Pair<NavigationTarget, TargetPresentation>> {
    private fun collectPresentations(): List<Pair<NavigationTarget, TargetPresentation>> =
        targets.map { it to it.presentation(project) }

    override fun invoke(): List<Pair<NavigationTarget, TargetPresentation>> =
        collectPresentations()
}
