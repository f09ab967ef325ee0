package dev.j_a.ide.lsp.navigation

import com.intellij.codeInsight.highlighting.HighlightUsagesHandlerFactory
import com.intellij.codeInsight.navigation.GotoTargetHandler
import com.intellij.codeInsight.navigation.actions.GotoDeclarationHandler
import com.intellij.codeInsight.navigation.actions.TypeDeclarationPlaceAwareProvider
import com.intellij.find.findUsages.FindUsagesHandlerFactory
import com.intellij.find.findUsages.PsiElement2UsageTargetAdapter
import com.intellij.find.usages.api.UsageSearchParameters
import com.intellij.find.usages.api.UsageSearcher
import com.intellij.find.usages.symbol.SearchTargetSymbol
import com.intellij.model.psi.ImplicitReferenceProvider
import com.intellij.navigation.ChooseByNameContributorEx
import com.intellij.navigation.NavigationItem
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiNamedElement
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.searches.DefinitionsScopedSearch
import com.intellij.usageView.UsageInfo
import com.intellij.usages.UsageTargetProvider
import com.intellij.util.Processor
import com.intellij.util.indexing.FindSymbolParameters
import dev.ide.lsp.features.goToSuper.SuperTargetsCollector
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.descriptor.LanguageServerDescriptor
import dev.j_a.ide.lsp.api.descriptor.customization.ClientLanguageSyntaxSupport
import dev.j_a.ide.lsp.api.descriptor.customization.LanguageServerClientCustomization
import dev.j_a.ide.lsp.api.uri.DocumentUri
import dev.j_a.ide.lsp.features.references.usage.LanguageServerPsiUsage
import dev.j_a.ide.lsp.testFramework.LspTestProject
import org.eclipse.lsp4j.DocumentSymbolParams
import org.eclipse.lsp4j.services.LanguageServer
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.nio.file.Files

/** Navigation on the example's C++ files (nav_*), through the extensions of plugin.xml, answered by clangd. */
class NavigationTest {
    private class Opened(val test: LspTestProject, val clangd: LanguageServerConfiguration<*>, val file: VirtualFile, val offset: Int) {
        val editor: Editor get() = test.editor(file)
        val psiFile: PsiFile get() = PsiManager.getInstance(test.project).findFile(file)!!
        val element: PsiElement get() = runReadAction { psiFile.findElementAt(offset)!! }
    }

    /** Opens [others] and then [path] with the caret on the [nth] [word], and waits until clangd parsed them all. */
    private fun LspTestProject.open(path: String, word: String, nth: Int = 1, vararg others: String): Opened {
        var offset = -1
        repeat(nth) { offset = Files.readString(root.resolve(path)).indexOf(word, offset + 1) }
        val files = others.map { openInEditor(it) } + openInEditor(path, offset)
        val clangd = awaitServer(files.last(), "clangd")
        for (file in files) {
            awaitOpened(clangd, file)
            runBlockingCancellable { clangd.sendRequestAsync { it.textDocumentService.documentSymbol(DocumentSymbolParams(DocumentUri.of(file).asIdentifier())) } }
        }
        return Opened(this, clangd, files.last(), offset)
    }

    private fun describe(target: PsiElement) = runReadAction {
        val document = target.containingFile.fileDocument
        "${target.containingFile.name}:${document.getLineNumber(target.textRange.startOffset) + 1} ${(target as PsiNamedElement).name}"
    }

    @Test
    fun `go to definition leads from a call to the function's definition in another file`() = LspTestProject().use { test ->
        val at = test.open("nav_main.cpp", "scaled", 1, "nav_shapes.cpp")
        val targets = ExtensionPointName.create<GotoDeclarationHandler>("com.intellij.gotoDeclarationHandler").extensionList
            .flatMap { it.getGotoDeclarationTargets(at.element, at.offset, at.editor)!!.toList() }
        assertEquals(listOf("nav_shapes.cpp:5 scaled"), targets.map(::describe))
    }

    @Test
    fun `go to type declaration leads from a variable to its class`() = LspTestProject().use { test ->
        val at = test.open("nav_main.cpp", "square", 1)
        val provider = ExtensionPointName.create<TypeDeclarationPlaceAwareProvider>("com.intellij.typeDeclarationProvider").extensionList.single()
        val targets = runReadAction { provider.getSymbolTypeDeclarations(at.element, at.editor, at.offset)!! }
        assertEquals(listOf("nav_shapes.h:14 Square"), targets.map { describe(it!!) })
    }

    @Test
    fun `go to implementation finds the override of a virtual method`() = LspTestProject().use { test ->
        val at = test.open("nav_shapes.cpp", "area", 2)
        val targets = DefinitionsScopedSearch.search(at.element).findAll()
        assertEquals(listOf("nav_shapes.cpp:3 area"), targets.map(::describe))
    }

    private fun superTargets(at: Opened) = ExtensionPointName.create<GotoTargetHandler>("com.intellij.codeInsight.gotoSuper")
        .extensionList.single().getSourceAndTargetElements(at.editor, at.psiFile)

    @Test
    fun `go to super offers the base class`() = LspTestProject().use { test ->
        val at = test.open("nav_shapes.h", "Square", 1)
        val data = superTargets(at)!!
        assertEquals("Square", runReadAction { data.source.text })
        assertEquals(listOf("nav_shapes.h:8 Shape"), data.targets.map(::describe))
    }

    @Test
    fun `go to super asks the next server when the first finds no element at the caret`() = LspTestProject().use { test ->
        val at = test.open("nav_shapes.h", "Square", 1)
        @Suppress("UNCHECKED_CAST") val clangd = at.clangd as LanguageServerConfiguration<LanguageServer>
        val blind = object : LanguageServerDescriptor<LanguageServer>("blind", test.project, clangd.descriptor.serverSupport) {
            override val presentableName = "blind"
            override fun isSupported(file: VirtualFile) = true
            override fun createCommandLine() = emptyList<String>()
            override val clientCustomization = object : LanguageServerClientCustomization() {
                override val languageSyntaxSupport = object : ClientLanguageSyntaxSupport() {
                    override fun findIdentifierRange(document: com.intellij.openapi.editor.Document, offset: Int, file: PsiFile?): TextRange? = null
                }
            }
        }
        val blindServer = object : LanguageServerConfiguration<LanguageServer> by clangd {
            override val descriptor = blind
        }
        val data = runBlockingCancellable {
            SuperTargetsCollector(listOf(blindServer, clangd), at.psiFile, at.offset, at.editor.document, at.file, test.project).collect()
        }
        assertEquals(listOf("nav_shapes.h:8 Shape"), data!!.targets.map(::describe))
    }

    private fun gotoItems(extensionPoint: String, project: com.intellij.openapi.project.Project): List<String> {
        val contributor = ExtensionPointName.create<ChooseByNameContributorEx>(extensionPoint).extensionList.single()
        val names = sortedSetOf<String>()
        contributor.processNames(Processor { names.add(it) }, GlobalSearchScope.allScope(project), null)
        val items = mutableListOf<NavigationItem>()
        for (name in names) contributor.processElementsWithName(name, Processor { items.add(it) }, FindSymbolParameters.wrap("", project, true))
        return items.map { "${it.name} ${it.presentation!!.getIcon(false)}" }
    }

    @Test
    fun `go to class lists the classes of workspace symbols and go to symbol the functions too`() = LspTestProject().use { test ->
        test.open("nav_main.cpp", "main", 1, "nav_shapes.cpp")
        assertEquals(listOf("Point Class", "Shape Class", "Square Class"), gotoItems("com.intellij.gotoClassContributor", test.project).distinct())
        val symbols = gotoItems("com.intellij.gotoSymbolContributor", test.project)
        assertTrue(symbols.containsAll(listOf("Square Class", "Square Method", "scaled Function", "unitArea Function", "area Method")), "$symbols")
    }

    @Test
    fun `highlight usages marks the variable at the caret where it is declared and read`() = LspTestProject().use { test ->
        val at = test.open("nav_main.cpp", "shape =", 1)
        val handler = ExtensionPointName.create<HighlightUsagesHandlerFactory>("com.intellij.highlightUsagesHandlerFactory")
            .extensionList.firstNotNullOf { it.createHighlightUsagesHandler(at.editor, at.psiFile) }
        handler.highlightUsages()
        val text = at.editor.document.text
        assertEquals(listOf(at.offset, text.indexOf("shape,")), (handler.readUsages + handler.writeUsages).map { it.startOffset }.sorted())
    }

    @Test
    fun `find usages lists the calls of a function in two files without its declarations`() = LspTestProject().use { test ->
        val at = test.open("nav_main.cpp", "scaled", 1, "nav_shapes.cpp")
        val element = at.element
        val reference = ExtensionPointName.create<ImplicitReferenceProvider>("com.intellij.psi.implicitReferenceProvider").extensionList
            .firstNotNullOf { it.getImplicitReference(element, at.offset - element.textRange.startOffset) }
        val target = (reference.resolveReference().single() as SearchTargetSymbol).searchTarget
        assertEquals("scaled", target.usageHandler.searchString)
        val parameters = UsageSearchParameters(test.project, target, GlobalSearchScope.allScope(test.project))
        val usages = ExtensionPointName.create<Any>("com.intellij.searcher").extensionList.filterIsInstance<UsageSearcher>()
            .mapNotNull { it.collectSearchRequest(parameters) }.flatMap { it.findAll() }.map { it as LanguageServerPsiUsage }
        val found = usages.map { u -> runReadAction { "${u.file.name}:${u.file.fileDocument.getLineNumber(u.range.startOffset) + 1} ${u.usageType}" } }
        assertEquals(listOf("nav_main.cpp:7 Reference", "nav_main.cpp:7 Reference", "nav_shapes.cpp:9 Reference"), found.sorted())
        assertTrue(usages.none { it.declaration })
    }

    @Test
    fun `the PSI find usages has the definition as target and the calls as usage infos`() = LspTestProject().use { test ->
        val at = test.open("nav_main.cpp", "scaled", 2, "nav_shapes.cpp")
        val targets = ExtensionPointName.create<UsageTargetProvider>("com.intellij.usageTargetProvider").extensionList
            .flatMap { it.getTargets(at.editor, at.psiFile)!!.toList() }.map { (it as PsiElement2UsageTargetAdapter).element }
        assertEquals(listOf("nav_shapes.cpp:5 scaled"), targets.map(::describe))
        val handler = ExtensionPointName.create<FindUsagesHandlerFactory>("com.intellij.findUsagesHandlerFactory").extensionList
            .single { it.canFindUsages(targets[0]) }.createFindUsagesHandler(targets[0], false)!!
        val infos = mutableListOf<UsageInfo>()
        handler.processElementUsages(targets[0], Processor { infos.add(it) }, handler.getFindUsagesOptions())
        assertEquals(listOf("nav_main.cpp:7 scaled", "nav_main.cpp:7 scaled", "nav_shapes.cpp:9 scaled"), infos.map { describe(it.element) }.sorted())
    }
}
