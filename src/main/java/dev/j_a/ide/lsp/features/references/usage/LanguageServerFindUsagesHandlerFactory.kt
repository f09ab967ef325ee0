/*
 * Provides Find Usages for usage target elements created by a server. The handler asks only the
 * target's own configuration for references, without the declaration. It maps each reported file
 * and range to a UsageInfo in a read action and passes it to the platform processor.
 */
package dev.j_a.ide.lsp.features.references.usage

import com.intellij.find.findUsages.*
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.psi.PsiElement
import com.intellij.usageView.UsageInfo
import com.intellij.util.Processor
import dev.j_a.ide.lsp.api.features.references.usage.LanguageServerUsageTargetElement
import dev.j_a.ide.lsp.api.uri.DocumentUri

/** Usages of a [LanguageServerUsageTargetElement]: the references that its server reports, without the declaration. */
class LanguageServerFindUsagesHandlerFactory : FindUsagesHandlerFactory() {
    /**
     * Only LanguageServerUsageTargetElement instances are handled; every other element is left to
     * other factories.
     */
    override fun canFindUsages(element: PsiElement): Boolean = element is LanguageServerUsageTargetElement

    override fun createFindUsagesHandler(element: PsiElement, forHighlightUsages: Boolean): FindUsagesHandler? {
        val target = element as? LanguageServerUsageTargetElement ?: return null
        return object : FindUsagesHandler(target) {
            override fun processElementUsages(element: PsiElement, processor: Processor<in UsageInfo>, options: FindUsagesOptions): Boolean {
                // When there is no file and offset or the configuration is gone, it returns true:
                // nothing is reported and the search goes on.
                val (file, offset) = runReadAction(FileOffsetProvider(target)) ?: return true
                val configuration = target.configurationId.find(target.project) ?: return true
                return runBlockingCancellable {
                    // If the processor returns false, processReferences stops and that false is
                    // returned.
                    LanguageServerReferencesSearch.processReferences(target.project, listOf(configuration), DocumentUri.of(file), offset, false) { cfg, psiFile, range ->
                        processor.process(runReadAction(UsageInfoFactory(cfg, psiFile, range, target)))
                    }
                }
            }
        }
    }
}
