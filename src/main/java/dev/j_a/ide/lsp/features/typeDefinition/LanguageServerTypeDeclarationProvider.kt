/*
 * Answers the editor's type-declaration navigation through language servers. The place-aware
 * method asks LanguageServerTypeDefinition for navigation targets at the given offset, and
 * toFakeElement turns each target into a named fake PSI element that covers a text range in the
 * target's file. Targets that cannot be resolved are skipped, so they do not end the whole lookup.
 */
package dev.j_a.ide.lsp.features.typeDefinition

import com.intellij.codeInsight.navigation.actions.TypeDeclarationPlaceAwareProvider
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.util.concurrency.ThreadingAssertions

import dev.j_a.ide.lsp.api.psi.NamedLanguageServerFakePsiElement
import dev.ide.lsp.impl.NavigationTarget
import dev.j_a.ide.lsp.positionEncoding.rangeToTextRange

/**
 * @see [com.intellij.codeInsight.navigation.actions.TypeDeclarationPlaceAwareProvider]
 */
@Suppress("UnstableApiUsage")
class LanguageServerTypeDeclarationProvider : TypeDeclarationPlaceAwareProvider {
    // Only the place-aware variant below resolves type declarations.
    override fun getSymbolTypeDeclarations(symbol: PsiElement): Array<PsiElement?>? = null

    @Suppress("UNCHECKED_CAST")
    override fun getSymbolTypeDeclarations(
        symbol: PsiElement,
        editor: Editor?,
        offset: Int,
    ): Array<PsiElement?>? {
        // The PSI and document lookups that follow need a read action.
        ThreadingAssertions.assertReadAccess()

        // The editor's project is used when there is one; otherwise the symbol's project is used.
        val project = editor?.project ?: symbol.project

        // A null result ends the lookup with null, while an empty target list yields an empty
        // array.
        val targets = LanguageServerTypeDefinition.findTypeDefinitions(
            project,
            editor,
            symbol,
            offset,
        ) ?: return null

        return buildList<NamedLanguageServerFakePsiElement> {
            for (target in targets) {
                // The continue inside add skips targets that cannot be resolved; three targets
                // with one unknown file give a two-element array.
                add(
                    toFakeElement(target, project) ?: continue,
                )
            }
        }.toTypedArray() as Array<PsiElement?>
    }

    private fun toFakeElement(target: NavigationTarget, project: Project): NamedLanguageServerFakePsiElement? {
        // A target is dropped when its URI resolves to no PSI file or that file has no document.
        val foundFile = target.uri().findPsiFile(project) ?: return null
        val doc = PsiDocumentManager.getInstance(project).getDocument(foundFile) ?: return null
        val foundConfiguration = target.configurationId().find(project) ?: return null
        // Server ranges are converted with the configuration's position encoding, so a target is
        // dropped if that configuration is absent.
        val startAndEnd = foundConfiguration.positionEncoding.rangeToTextRange(doc, target.range())

        return NamedLanguageServerFakePsiElement(
            foundFile,
            startAndEnd,
            target.name(),
            foundFile.getIcon(0),
        )
    }
}
