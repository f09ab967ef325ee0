package dev.j_a.ide.lsp.example.commands

import com.intellij.codeInsight.highlighting.HighlightUsagesHandlerFactory
import com.intellij.codeInsight.navigation.GotoTargetHandler
import com.intellij.codeInsight.navigation.actions.GotoDeclarationHandler
import com.intellij.codeInsight.navigation.actions.TypeDeclarationPlaceAwareProvider
import com.intellij.find.findUsages.FindUsagesHandlerFactory
import com.intellij.find.findUsages.PsiElement2UsageTargetAdapter
import com.intellij.find.usages.api.PsiUsage
import com.intellij.find.usages.api.UsageSearchParameters
import com.intellij.find.usages.api.UsageSearcher
import com.intellij.find.usages.symbol.SearchTargetSymbol
import com.intellij.model.psi.ImplicitReferenceProvider
import com.intellij.navigation.ChooseByNameContributorEx
import com.intellij.navigation.NavigationItem
import com.intellij.openapi.application.readAction
import com.intellij.openapi.editor.Document
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiNamedElement
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.searches.DefinitionsScopedSearch
import com.intellij.usageView.UsageInfo
import com.intellij.usages.UsageTargetProvider
import com.intellij.util.Processor
import com.intellij.util.indexing.FindSymbolParameters
import dev.ide.lsp.features.workspaceSymbol.LanguageServerNavigationItem
import dev.j_a.ide.lsp.api.uri.DocumentUri
import dev.j_a.ide.lsp.example.Command
import dev.j_a.ide.lsp.example.ExampleContext
import dev.j_a.ide.lsp.features.references.usage.LanguageServerPsiUsage
import kotlinx.coroutines.delay
import org.eclipse.lsp4j.DocumentSymbolParams

/**
 * Navigation at the offset, each through the extension registered in plugin.xml: `definition`, `type-definition`,
 * `implementations`, `super`, `highlight`, `usages`; `goto-class` / `goto-symbol` [name]. Extra file arguments are
 * opened in editors first (so that the server knows them, as when they are open in the IDE).
 */
internal val navigationCommands: Map<String, Command> = mapOf(
    "definition" to { context ->
        openMore(context)
        val element = readAction { context.psiFile.findElementAt(context.offset) }
        val targets = ExtensionPointName.create<GotoDeclarationHandler>("com.intellij.gotoDeclarationHandler").extensionList
            .flatMap { it.getGotoDeclarationTargets(element, context.offset, context.editor)?.toList().orEmpty() }
        printTargets("definitions", targets)
    },
    "type-definition" to { context ->
        val element = readAction { context.psiFile.findElementAt(context.offset) } ?: return@to println("no element at ${context.offset}")
        val targets = ExtensionPointName.create<TypeDeclarationPlaceAwareProvider>("com.intellij.typeDeclarationProvider").extensionList
            .flatMap { p -> readAction { p.getSymbolTypeDeclarations(element, context.editor, context.offset) }?.filterNotNull().orEmpty() }
        printTargets("type declarations", targets)
    },
    "implementations" to { context ->
        openMore(context)
        val element = readAction { context.psiFile.findElementAt(context.offset) } ?: return@to println("no element at ${context.offset}")
        printTargets("implementations", DefinitionsScopedSearch.search(element).findAll().toList())
    },
    "super" to { context ->
        val handlers = ExtensionPointName.create<GotoTargetHandler>("com.intellij.codeInsight.gotoSuper").extensionList
        val data = handlers.firstNotNullOfOrNull { it.getSourceAndTargetElements(context.editor, context.psiFile) }
            ?: return@to println("no super targets")
        printTargets("supers of '${data.source.text}'", data.targets.toList())
    },
    "goto-class" to { context -> gotoByName(context, "com.intellij.gotoClassContributor") },
    "goto-symbol" to { context -> gotoByName(context, "com.intellij.gotoSymbolContributor") },
    "highlight" to { context ->
        openMore(context)
        val factories = ExtensionPointName.create<HighlightUsagesHandlerFactory>("com.intellij.highlightUsagesHandlerFactory").extensionList
        val handler = factories.firstNotNullOfOrNull { it.createHighlightUsagesHandler(context.editor, context.psiFile) }
            ?: return@to println("no highlight handler")
        handler.highlightUsages()
        handler.readUsages.forEach { println("read   " + place(context.document, context.file.name, it)) }
        handler.writeUsages.forEach { println("write  " + place(context.document, context.file.name, it)) }
    },
    "usages" to { context ->
        openMore(context)
        val element = readAction { context.psiFile.findElementAt(context.offset) } ?: return@to println("no element at ${context.offset}")
        val offsetInElement = context.offset - element.textRange.startOffset
        val reference = ExtensionPointName.create<ImplicitReferenceProvider>("com.intellij.psi.implicitReferenceProvider").extensionList
            .firstNotNullOfOrNull { it.getImplicitReference(element, offsetInElement) } ?: return@to println("no symbol at ${context.offset}")
        val searchers = ExtensionPointName.create<Any>("com.intellij.searcher").extensionList.filterIsInstance<UsageSearcher>()
        for (symbol in reference.resolveReference().filterIsInstance<SearchTargetSymbol>()) {
            val target = symbol.searchTarget
            println("usages of '${target.usageHandler.searchString}':")
            val parameters = UsageSearchParameters(context.project, target, GlobalSearchScope.allScope(context.project))
            for (usage in searchers.mapNotNull { it.collectSearchRequest(parameters) }.flatMap { it.findAll() }) {
                val type = (usage as? LanguageServerPsiUsage)?.usageType
                if (usage is PsiUsage) println("  " + readAction { place(usage.file.fileDocument, usage.file.name, usage.range) } + "  $type")
            }
        }
        // The PSI-based Find Usages: the usage view's targets at the caret, then each target's usages.
        val targets = ExtensionPointName.create<UsageTargetProvider>("com.intellij.usageTargetProvider").extensionList
            .flatMap { it.getTargets(context.editor, context.psiFile)?.toList().orEmpty() }.filterIsInstance<PsiElement2UsageTargetAdapter>()
        printTargets("usage view targets", targets.map { it.element })
        val factories = ExtensionPointName.create<FindUsagesHandlerFactory>("com.intellij.findUsagesHandlerFactory").extensionList
        for (element in targets.map { it.element }) {
            val handler = factories.firstOrNull { it.canFindUsages(element) }?.createFindUsagesHandler(element, false) ?: continue
            val infos = mutableListOf<UsageInfo>()
            handler.processElementUsages(element, Processor { infos.add(it) }, handler.getFindUsagesOptions())
            printTargets("usage infos of '${(element as PsiNamedElement).name}'", infos.map { it.element })
        }
    },
)

private suspend fun gotoByName(context: ExampleContext, extensionPoint: String) {
    openMore(context)
    val pattern = context.args.firstOrNull().orEmpty()
    for (contributor in ExtensionPointName.create<ChooseByNameContributorEx>(extensionPoint).extensionList) {
        val names = sortedSetOf<String>()
        contributor.processNames(Processor { names.add(it) }, GlobalSearchScope.allScope(context.project), null)
        for (name in names.filter { it.contains(pattern, ignoreCase = true) }) {
            val items = mutableListOf<NavigationItem>()
            contributor.processElementsWithName(name, Processor { items.add(it) }, FindSymbolParameters.wrap(pattern, context.project, true))
            for (item in items) {
                val kind = (item as? LanguageServerNavigationItem)?.symbolKind
                val line = (item as? LanguageServerNavigationItem)?.location()?.range?.start?.line?.plus(1)
                println("${item.name}  [$kind ${item.presentation?.getIcon(false)}]  ${item.presentation?.locationString}:$line")
            }
        }
    }
}

/** Opens the extra file arguments in editors and waits until the servers parsed them and the command's file. */
private suspend fun openMore(context: ExampleContext) {
    val more = context.args.mapNotNull { context.file.parent?.findChild(it) }
    for (file in more) FileEditorManager.getInstance(context.project).openTextEditor(OpenFileDescriptor(context.project, file, 0), false)
    for (file in more + context.file) for (configuration in context.servers) {
        for (attempt in 1..50) {
            val parsed = runCatching {
                configuration.sendRequestAsync { it.textDocumentService.documentSymbol(DocumentSymbolParams(DocumentUri.of(file).asIdentifier())) }
            }.isSuccess
            if (parsed) break else delay(100)
        }
    }
}

private suspend fun printTargets(what: String, targets: List<PsiElement>) {
    println("$what: ${targets.size}")
    for (target in targets) readAction {
        val file: PsiFile = target.containingFile
        println("  " + place(file.fileDocument, file.name, target.textRange) + "  '" + ((target as? PsiNamedElement)?.name ?: target.text) + "'")
    }
}

private fun place(document: Document, fileName: String, range: TextRange): String {
    val line = document.getLineNumber(range.startOffset)
    return "$fileName:${line + 1}:${range.startOffset - document.getLineStartOffset(line) + 1}-${range.endOffset - document.getLineStartOffset(line) + 1}"
}
