/*
 * Navigation commands that query the platform's navigation extensions at the offset and print each
 * target as file:line:col-col. These cover declarations, type declarations, definitions search,
 * super targets, go-to by name, usage highlighting, symbol usage search and PSI-based Find Usages.
 * openMore opens the extra files given as arguments and polls documentSymbol on each server for
 * each file until a request succeeds, so that queries run against files the servers have parsed.
 * openedElement runs openMore and then looks up the element at the offset. printTargets and place
 * format the results.
 */
package dev.j_a.ide.lsp.example.commands

import com.intellij.codeInsight.highlighting.HighlightUsagesHandlerFactory
import com.intellij.codeInsight.navigation.*
import com.intellij.codeInsight.navigation.actions.*
import com.intellij.find.findUsages.*
import com.intellij.find.usages.api.*
import com.intellij.find.usages.symbol.SearchTargetSymbol
import com.intellij.model.psi.ImplicitReferenceProvider
import com.intellij.navigation.*
import com.intellij.openapi.application.readAction
import com.intellij.openapi.util.TextRange
import com.intellij.psi.*
import com.intellij.psi.search.*
import com.intellij.psi.search.searches.*
import com.intellij.usages.UsageTargetProvider
import com.intellij.util.Processor
import com.intellij.util.indexing.FindSymbolParameters
import dev.ide.lsp.features.workspaceSymbol.LanguageServerNavigationItem
import dev.j_a.ide.lsp.api.uri.DocumentUri
import dev.j_a.ide.lsp.example.*
import dev.j_a.ide.lsp.features.references.usage.LanguageServerPsiUsage
import kotlinx.coroutines.delay
import org.eclipse.lsp4j.DocumentSymbolParams

/** Navigation at the offset through the extensions of plugin.xml; extra file arguments are opened first. */
internal val navigationCommands: Map<String, Command> = mapOf(
    "definition" to command {
        val element = openedElement()
        // A handler that returns null adds no targets.
        printTargets("definitions", ep<GotoDeclarationHandler>("gotoDeclarationHandler").flatMap { it.getGotoDeclarationTargets(element, offset, editor)?.toList().orEmpty() })
    },
    "type-definition" to command {
        val element = openedElement() ?: return@command println("no element at $offset")
        // Null type declarations are dropped.
        printTargets("type declarations", ep<TypeDeclarationPlaceAwareProvider>("typeDeclarationProvider")
            .flatMap { p -> readAction { p.getSymbolTypeDeclarations(element, editor, offset) }?.filterNotNull().orEmpty() })
    },
    "implementations" to command {
        printTargets("implementations", DefinitionsScopedSearch.search(openedElement() ?: return@command println("no element at $offset")).findAll().toList())
    },
    "super" to command {
        // The first handler that returns source and target data is used.
        val data = ep<GotoTargetHandler>("codeInsight.gotoSuper").firstNotNullOfOrNull { it.getSourceAndTargetElements(editor, psiFile) } ?: return@command println("no super targets")
        printTargets("supers of '${data.source.text}'", data.targets.toList())
    },
    "goto-class" to command { gotoByName("gotoClassContributor") },
    "goto-symbol" to command { gotoByName("gotoSymbolContributor") },
    "highlight" to command {
        openMore()
        // The first factory that creates a handler for the editor and file is used.
        val handler = ep<HighlightUsagesHandlerFactory>("highlightUsagesHandlerFactory").firstNotNullOfOrNull { it.createHighlightUsagesHandler(editor, psiFile) }
            ?: return@command println("no highlight handler")
        handler.highlightUsages()
        // The usages are printed in the handler's read list first and then in its write list.
        handler.readUsages.forEach { println("read   " + place(psiFile, it)) }
        handler.writeUsages.forEach { println("write  " + place(psiFile, it)) }
    },
    "usages" to command {
        val element = openedElement() ?: return@command println("no element at $offset")
        // The provider takes an offset relative to the element's start. For example, caret 57 in
        // an element that starts at 54 gives 3.
        val reference = ep<ImplicitReferenceProvider>("psi.implicitReferenceProvider")
            .firstNotNullOfOrNull { it.getImplicitReference(element, offset - element.textRange.startOffset) } ?: return@command println("no symbol at $offset")
        // Only resolved symbols that are SearchTargetSymbols are searched.
        for (symbol in reference.resolveReference().filterIsInstance<SearchTargetSymbol>()) {
            println("usages of '${symbol.searchTarget.usageHandler.searchString}':")
            val parameters = UsageSearchParameters(project, symbol.searchTarget, GlobalSearchScope.allScope(project))
            // Extensions of the searcher point are filtered down to UsageSearchers. A searcher
            // that returns no request is skipped.
            for (usage in ep<Any>("searcher").filterIsInstance<UsageSearcher>().mapNotNull { it.collectSearchRequest(parameters) }.flatMap { it.findAll() }) {
                // Only PsiUsages are printed. Usages that are not LanguageServerPsiUsage print
                // "null" as their type.
                if (usage is PsiUsage) println("  " + readAction { place(usage.file, usage.range) } + "  ${(usage as? LanguageServerPsiUsage)?.usageType}")
            }
        }
        // PSI-based Find Usages: the usage view's targets at the caret, then their usages
        val targets = ep<UsageTargetProvider>("usageTargetProvider").flatMap { it.getTargets(editor, psiFile)?.toList().orEmpty() }
            .filterIsInstance<PsiElement2UsageTargetAdapter>().map { it.element }
        printTargets("usage view targets", targets)
        for (target in targets) {
            // A target for which no factory can find usages is skipped.
            val handler = ep<FindUsagesHandlerFactory>("findUsagesHandlerFactory").firstOrNull { it.canFindUsages(target) }?.createFindUsagesHandler(target, false) ?: continue
            val elements = mutableListOf<PsiElement>()
            handler.processElementUsages(target, Processor { elements.add(it.element) }, handler.getFindUsagesOptions())
            // Each target is cast to PsiNamedElement to print its name.
            printTargets("usage infos of '${(target as PsiNamedElement).name}'", elements)
        }
    },
)

private suspend fun ExampleContext.gotoByName(extensionPoint: String) {
    openMore()
    // With no argument the pattern is empty, and since every name contains "", all names are
    // listed.
    val pattern = args.firstOrNull().orEmpty()
    for (contributor in ep<ChooseByNameContributorEx2>(extensionPoint)) {
        // A sorted set removes duplicate names and lists them alphabetically.
        val names = sortedSetOf<String>()
        contributor.processNames(Processor { names.add(it) }, FindSymbolParameters.wrap(pattern, project, true))
        // Names are kept when they contain the pattern as a substring, ignoring case.
        for (name in names.filter { it.contains(pattern, ignoreCase = true) }) contributor.processElementsWithName(name, Processor { item ->
            val lsItem = item as? LanguageServerNavigationItem
            // The line is 1-based, and any missing part of the presentation or location is printed
            // as "null".
            println("${item.name}  [${lsItem?.symbolKind} ${item.presentation?.getIcon(false)}]  ${item.presentation?.locationString}:${lsItem?.location()?.range?.start?.line?.plus(1)}")
            // Returning true keeps the processor going through all elements.
            true
        }, FindSymbolParameters.wrap(pattern, project, true))
    }
}

/** Opens the extra file arguments; waits until the servers parsed them and the file. */
private suspend fun ExampleContext.openMore() {
    // Covers the argument files plus the context file, for every server, with up to 50 tries 100
    // ms apart, which is about 5 seconds per file and server pair.
    for (file in open(args) + file) for (server in servers) for (attempt in 1..50) {
        // A request counts as successful when it completes without throwing, and that ends the
        // tries for this file and server.
        if (runCatching { server.sendRequestAsync { it.textDocumentService.documentSymbol(DocumentSymbolParams(DocumentUri.of(file).asIdentifier())) } }.isSuccess) break
        delay(100)
    }
}

private suspend fun ExampleContext.openedElement() = openMore().let { elementAt() }

private suspend fun printTargets(what: String, targets: List<PsiElement>) {
    println("$what: ${targets.size}")
    // Reads the PSI text and name under a read action. Unnamed targets print their full text.
    for (target in targets) readAction { println("  " + place(target.containingFile, target.textRange) + "  '" + ((target as? PsiNamedElement)?.name ?: target.text) + "'") }
}

/**
 * The end column is measured from the start of the range's first line.
 */
private fun place(file: PsiFile, range: TextRange) = file.fileDocument.let {
    "${file.name}:${it.lineCol(range.startOffset)}-${range.endOffset - it.getLineStartOffset(it.getLineNumber(range.startOffset)) + 1}"
}
