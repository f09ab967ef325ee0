/*
 * Runs navigation features through the platform's extension points and checks where they lead.
 * These features are go to type, implementation, super, class and symbol, definition, highlight
 * usages and find usages. open finds the nth occurrence of a word, opens the extra files and then
 * the main file, and gets clangd. It sends one symbol request per file before the test body runs.
 * At bundles the server, file and caret offset, and its getters recompute editor, PSI file and
 * element on each access. line and describe turn each target into "file:line name", so results
 * compare as plain strings.
 */
package dev.j_a.ide.lsp.navigation

import com.intellij.codeInsight.highlighting.HighlightUsagesHandlerFactory
import com.intellij.codeInsight.navigation.GotoTargetHandler
import com.intellij.codeInsight.navigation.actions.*
import com.intellij.find.findUsages.*
import com.intellij.find.usages.api.*
import com.intellij.find.usages.symbol.SearchTargetSymbol
import com.intellij.model.psi.ImplicitReferenceProvider
import com.intellij.navigation.*
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.editor.Document
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.*
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.searches.DefinitionsScopedSearch
import com.intellij.usageView.UsageInfo
import com.intellij.usages.UsageTargetProvider
import com.intellij.util.Processor
import com.intellij.util.indexing.FindSymbolParameters
import dev.ide.lsp.features.goToSuper.SuperTargetsCollector
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.descriptor.LanguageServerDescriptor
import dev.j_a.ide.lsp.api.descriptor.customization.*
import dev.j_a.ide.lsp.api.uri.DocumentUri
import dev.j_a.ide.lsp.features.references.usage.LanguageServerPsiUsage
import dev.j_a.ide.lsp.testFramework.*
import org.eclipse.lsp4j.DocumentSymbolParams
import org.eclipse.lsp4j.services.LanguageServer
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

/** Navigation on the example's C++ files (nav_*), through the extensions of plugin.xml, answered by clangd. */
class NavigationTest {
    /**
     * element is the leaf at the offset, looked up under a read action. It fails if no element is
     * there.
     */
    private class At(val test: LspTestProject, val clangd: LanguageServerConfiguration<*>, val file: VirtualFile, val offset: Int) {
        val project get() = test.project
        val editor get() = test.editor(file)
        val psiFile get() = test.psiFile(file)
        val element: PsiElement get() = runReadAction { psiFile.findElementAt(offset)!! }
    }

    /** Opens [others] and [path] with the caret on the [nth] [word], waits until clangd parsed them, runs [body]. */
    private fun open(path: String, word: String, nth: Int = 1, vararg others: String, body: (At) -> Unit) = LspTestProject().use { test ->
        var offset = -1
        // Each search starts one past the previous match, so nth 2 finds the second occurrence.
        // The first search starts at 0.
        repeat(nth) { offset = test.text(path).indexOf(word, offset + 1) }
        // The main file is opened last, so files.last() is it and the caret sits on it.
        val files = others.map { test.openInEditor(it) } + test.openInEditor(path, offset)
        val clangd = test.awaitServer(files.last(), "clangd")
        for (file in files) {
            test.awaitOpened(clangd, file)
            // The answer is ignored. Blocking on this request for each file is how open waits for
            // clangd.
            runBlockingCancellable { clangd.sendRequestAsync { it.textDocumentService.documentSymbol(DocumentSymbolParams(DocumentUri.of(file).asIdentifier())) } }
        }
        body(At(test, clangd, files.last(), offset))
    }

    private fun line(file: PsiFile, offset: Int) = runReadAction { "${file.name}:${file.fileDocument.getLineNumber(offset) + 1}" }
    /**
     * The cast fails for a target without a name.
     */
    private fun describe(target: PsiElement) = line(target.containingFile, target.textRange.startOffset) + " " + (target as PsiNamedElement).name

    @Test
    fun `go to type declaration leads from a variable to its class`() = open("nav_main.cpp", "square") { at ->
        val provider = ep<TypeDeclarationPlaceAwareProvider>("typeDeclarationProvider").single()
        assertEquals(listOf("nav_shapes.h:14 Square"), runReadAction { provider.getSymbolTypeDeclarations(at.element, at.editor, at.offset)!! }.map { describe(it!!) })
    }

    @Test
    fun `go to implementation finds the override of a virtual method`() = open("nav_shapes.cpp", "area", 2) { at ->
        assertEquals(listOf("nav_shapes.cpp:3 area"), DefinitionsScopedSearch.search(at.element).findAll().map(::describe))
    }

    @Test
    fun `go to super offers the base class, also when a first server finds no element`() = open("nav_shapes.h", "Square") { at ->
        val data = ep<GotoTargetHandler>("codeInsight.gotoSuper").single().getSourceAndTargetElements(at.editor, at.psiFile)!!
        assertEquals("Square", runReadAction { data.source.text })
        assertEquals(listOf("nav_shapes.h:8 Shape"), data.targets.map(::describe))
        // The unchecked cast lets blind delegate to clangd with a concrete server type.
        @Suppress("UNCHECKED_CAST") val clangd = at.clangd as LanguageServerConfiguration<LanguageServer>
        // Everything is delegated to clangd except the descriptor. Its syntax support finds no
        // identifier range, so this configuration finds no element at the caret.
        val blind = object : LanguageServerConfiguration<LanguageServer> by clangd {
            override val descriptor = object : LanguageServerDescriptor<LanguageServer>("blind", at.project, clangd.descriptor.serverSupport) {
                override val presentableName = "blind"
                override fun isSupported(file: VirtualFile) = true
                override fun createCommandLine() = emptyList<String>()
                override val clientCustomization = object : LanguageServerClientCustomization() {
                    override val languageSyntaxSupport = object : ClientLanguageSyntaxSupport() {
                        override fun findIdentifierRange(document: Document, offset: Int, file: PsiFile?): TextRange? = null
                    }
                }
            }
        }
        // blind comes first, so the collector must move past a server that found nothing and still
        // return clangd's target.
        val collected = runBlockingCancellable { SuperTargetsCollector(listOf(blind, clangd), at.psiFile, at.offset, at.editor.document, at.file, at.project).collect() }
        assertEquals(listOf("nav_shapes.h:8 Shape"), collected!!.targets.map(::describe))
    }

    private fun gotoItems(contributor: String, at: At, pattern: String): List<String> {
        val c = ep<ChooseByNameContributorEx2>(contributor).single()
        // A sorted set, so names are unique and processed in a fixed order.
        val names = sortedSetOf<String>()
        c.processNames(Processor { names.add(it) }, FindSymbolParameters.wrap(pattern, at.project, true))
        val items = mutableListOf<NavigationItem>()
        for (name in names) c.processElementsWithName(name, Processor { items.add(it) }, FindSymbolParameters.wrap(pattern, at.project, true))
        // Each item is shown as its name and its icon's string form, for example "Square
        // Icon(Class)".
        return items.map { "${it.name} ${it.presentation!!.getIcon(false)}" }
    }

    @Test
    fun `go to class lists the classes for the typed pattern, go to symbol functions too`() = open("nav_main.cpp", "main", 1, "nav_shapes.cpp") { at ->
        assertEquals(listOf("Shape Icon(Class)", "Square Icon(Class)"), gotoItems("gotoClassContributor", at, "S").distinct())
        assertEquals(listOf("Square Icon(Class)", "Square Icon(Method)"), gotoItems("gotoSymbolContributor", at, "Squ").distinct())
        // A pattern that matches nothing yields no items at all.
        assertEquals(emptyList<String>(), gotoItems("gotoSymbolContributor", at, "zzz"))
    }

    @Test
    fun `pyright's null answers on a blank line give no definition, type, implementation or highlight`() = LspTestProject().use { test ->
        val offset = test.text("hier_calls.py").indexOf("\n\n") + 1
        val at = At(test, test.awaitServer(test.openWith("hier_calls.py", "pyright", offset), "pyright"), test.file("hier_calls.py"), offset)
        // Every handler must give null or an empty array.
        assertTrue(ep<GotoDeclarationHandler>("gotoDeclarationHandler").all { it.getGotoDeclarationTargets(at.element, offset, at.editor).isNullOrEmpty() })
        assertTrue(runReadAction { ep<TypeDeclarationPlaceAwareProvider>("typeDeclarationProvider").single().getSymbolTypeDeclarations(at.element, at.editor, offset) }.isNullOrEmpty())
        assertTrue(DefinitionsScopedSearch.search(at.element).findAll().isEmpty())
        val handler = ep<HighlightUsagesHandlerFactory>("highlightUsagesHandlerFactory").firstNotNullOf { it.createHighlightUsagesHandler(at.editor, at.psiFile) }
        handler.highlightUsages()
        assertTrue(handler.readUsages.isEmpty() && handler.writeUsages.isEmpty())
    }

    @Test
    fun `highlight usages marks where the variable is declared and read`() = open("nav_main.cpp", "shape =") { at ->
        val handler = ep<HighlightUsagesHandlerFactory>("highlightUsagesHandlerFactory").firstNotNullOf { it.createHighlightUsagesHandler(at.editor, at.psiFile) }
        handler.highlightUsages()
        // The caret's offset is the declaration, and "shape," is the read. Both kinds are merged
        // and sorted by start offset.
        assertEquals(listOf(at.offset, at.editor.document.text.indexOf("shape,")), (handler.readUsages + handler.writeUsages).map { it.startOffset }.sorted())
    }

    @Test
    fun `go to definition leads from a call to the definition in another file, find usages lists the calls in two files without it`() = open("nav_main.cpp", "scaled", 1, "nav_shapes.cpp") { at ->
        val element = at.element
        // The !! fails if any registered handler returns null here.
        val targets = ep<GotoDeclarationHandler>("gotoDeclarationHandler").flatMap { it.getGotoDeclarationTargets(element, at.offset, at.editor)!!.toList() }
        assertEquals(listOf("nav_shapes.cpp:5 scaled"), targets.map(::describe))
        // The reference provider takes the offset relative to the element's start.
        val reference = ep<ImplicitReferenceProvider>("psi.implicitReferenceProvider").firstNotNullOf { it.getImplicitReference(element, at.offset - element.textRange.startOffset) }
        val target = (reference.resolveReference().single() as SearchTargetSymbol).searchTarget
        val parameters = UsageSearchParameters(at.project, target, GlobalSearchScope.allScope(at.project))
        // Only the UsageSearcher instances of the "searcher" point are used. A searcher that
        // returns no request is skipped.
        val usages = ep<Any>("searcher").filterIsInstance<UsageSearcher>().mapNotNull { it.collectSearchRequest(parameters) }.flatMap { it.findAll() }.map { it as LanguageServerPsiUsage }
        val calls = listOf("nav_main.cpp:7", "nav_main.cpp:7", "nav_shapes.cpp:9")
        assertEquals(calls.map { "$it Reference" }, usages.map { line(it.file, it.range.startOffset) + " " + it.usageType }.sorted())
        // The PSI-based Find Usages: the definition is the usage view's target, the calls are its usage infos.
        val psiTarget = ep<UsageTargetProvider>("usageTargetProvider").flatMap { it.getTargets(at.editor, at.psiFile)!!.toList() }.map { (it as PsiElement2UsageTargetAdapter).element }.single()
        assertEquals("nav_shapes.cpp:5 scaled", describe(psiTarget))
        // The one factory that accepts the definition builds the handler. The !! fails if it
        // returns none.
        val handler = ep<FindUsagesHandlerFactory>("findUsagesHandlerFactory").single { it.canFindUsages(psiTarget) }.createFindUsagesHandler(psiTarget, false)!!
        val infos = mutableListOf<UsageInfo>()
        handler.processElementUsages(psiTarget, Processor { infos.add(it) }, handler.getFindUsagesOptions())
        // Each usage info's element is described by its own name, so every call reads as "scaled".
        assertEquals(calls.map { "$it scaled" }, infos.map { describe(it.element) }.sorted())
    }
}
