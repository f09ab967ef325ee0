/*
 * A stateless singleton that maps a target/presentation pair to its presentation and drops the
 * target.
 */
package dev.j_a.ide.lsp.features.implementation

import com.intellij.platform.backend.presentation.TargetPresentation
import dev.ide.lsp.impl.NavigationTarget

internal object TargetPresentationMapper :
    (Pair<NavigationTarget, TargetPresentation>) -> TargetPresentation {
    override fun invoke(pair: Pair<NavigationTarget, TargetPresentation>): TargetPresentation {
        return pair.second
    }
}
