/*
 * Navigates within the project to the target half of a target/presentation pair; the presentation
 * half is ignored.
 */
package dev.j_a.ide.lsp.features.implementation

import com.intellij.openapi.project.Project
import com.intellij.platform.backend.presentation.TargetPresentation
import dev.ide.lsp.impl.NavigationTarget

internal class NavigateToTarget(private val project: Project) :
    (Pair<NavigationTarget, TargetPresentation>) -> Unit {
    override fun invoke(pair: Pair<NavigationTarget, TargetPresentation>) {
        pair.first.navigate(project, true)
    }
}
