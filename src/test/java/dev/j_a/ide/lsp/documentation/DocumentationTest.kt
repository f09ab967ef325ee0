/*
 * Drives documentation and completion through the platform's extension points against running
 * language servers. Opened puts the caret right after a marker text, waits for the server and
 * offers three helpers. complete runs every completion contributor, insert replays what choosing a
 * lookup item does, and tabStops walks the live template left by a snippet. html resolves a
 * target's asynchronous documentation by blocking on its supplier. Tests use these helpers in
 * order: open, complete, insert, then read the tab stops.
 */
package dev.j_a.ide.lsp.documentation

import com.intellij.codeInsight.completion.*
import com.intellij.codeInsight.lookup.*
import com.intellij.codeInsight.template.impl.TemplateManagerImpl
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.command.writeCommandAction
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.platform.backend.documentation.*
import com.intellij.psi.PsiManager
import dev.ide.lsp.features.completion.*
import dev.j_a.ide.lsp.testFramework.LspTestProject
import kotlinx.coroutines.runBlocking
import org.eclipse.lsp4j.*
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class DocumentationTest {
    private class Opened(val test: LspTestProject, path: String, descriptorId: String, before: String) {
        /**
         * The caret goes right after the first occurrence of before. For example, "<inp" found at
         * index 40 puts the caret at 44.
         */
        val file = test.openInEditor(path, test.root.resolve(path).toFile().readText().let { it.indexOf(before) + before.length })
        val server = test.awaitServer(file, descriptorId).also { test.awaitOpened(it, file) }
        val psiFile = runReadAction { PsiManager.getInstance(test.project).findFile(file)!! }
        val editor = test.editor(file)
        /**
         * A getter, so it always reads the current caret. It follows the caret after an insertion
         * moves it.
         */
        val offset get() = editor.caretModel.offset

        fun complete(): List<LookupElement> {
            // An empty prefix matcher accepts every variant. Each contributor fills the same
            // result set under its own read action.
            val result = CompletionResultSet(PrefixMatcher(""))
            ExtensionPointName.create<CompletionContributor>("com.intellij.completion.contributor").extensionList
                .forEach { runReadAction { it.fillCompletionVariants(CompletionParameters(editor, psiFile, offset), result) } }
            return result.elements.map { it.first }
        }

        /** Inserts [item] as the lookup does: its lookup string replaces the typed [prefix], then its insert handler runs. */
        fun insert(item: LookupElement, prefix: String, handler: InsertHandler<LookupElement>? = null) = runBlocking {
            // Computed before the replacement, while offset is still the caret after the typed
            // prefix. For example, caret 50 and prefix "lar" give a replaced range of 47 to 50.
            val start = offset - prefix.length
            writeCommandAction(test.project, "Choose Lookup Item") {
                editor.document.replaceString(start, offset, item.lookupString)
                val context = InsertionContext(test.project, editor, psiFile, start, start + item.lookupString.length)
                // The given handler runs when there is one. Otherwise the item's own insert
                // handler runs. The context spans the inserted lookup string.
                handler?.handleInsert(context, item) ?: item.handleInsert(context)
            }
        }

        /**
         * Reads the current variable name and its text as "name=text", then moves to the next tab.
         * The sequence ends when no variable is current.
         */
        fun tabStops(): List<String> = TemplateManagerImpl.getTemplateState(editor)!!.let { state ->
            generateSequence { state.currentVariableName?.let { it + "=" + editor.document.getText(state.getVariableRange(it)!!) }.also { state.nextTab() } }.toList()
        }
    }

    /**
     * The cast fails if the target gives anything other than asynchronous documentation.
     */
    private fun html(target: DocumentationTarget) = runBlocking { (target.computeDocumentation() as DocumentationResult.AsyncDocumentation).supplier() }

    @Test
    fun `hover documentation of a C++ function is clangd's hover as HTML, cached per position`() = LspTestProject().use { test ->
        val o = Opened(test, "doc_main.cpp", "clangd", "int result = lar")
        val target = ExtensionPointName.create<DocumentationTargetProvider>("com.intellij.platform.backend.documentation.targetProvider")
            .extensionList.flatMap { runReadAction { it.documentationTargets(o.psiFile, o.offset) } }.single()
        val first = html(target)!!
        assertTrue(first.html.startsWith("<pre>function larger") && first.html.contains("Returns the larger of two numbers."), first.html)
        // The second request returns the very same result object, which shows it came from the
        // cache and was not fetched again.
        assertSame(first, html(target))
    }

    @Test
    fun `HTML completion offers the element with its resolved documentation`() = LspTestProject().use { test ->
        val o = Opened(test, "doc_page.html", "html", "<inp")
        val item = o.complete().single { it.presentableText == "input" }
        val target = ExtensionPointName.create<LookupElementDocumentationTargetProvider>("com.intellij.platform.backend.documentation.lookupElementTargetProvider")
            .extensionList.firstNotNullOf { it.documentationTarget(o.psiFile, item, o.offset) }
        assertTrue(html(target)!!.html.startsWith("<pre>The input element represents a typed data field"))
        // the item is resolved by the server handed to the request, not by the one the symbol came from
        val clangd = Opened(test, "doc_main.cpp", "clangd", "int result = lar").server
        val symbol = LanguageServerDocumentationSymbol(o.psiFile, clangd, (item.`object` as LanguageServerDocumentationSymbol).completionItem)
        // The request goes through the HTML server even though the symbol names clangd. It still
        // documents the input element.
        assertTrue(runBlocking { o.server.sendRequestAsync(FetchCompletionDocumentation(symbol)::invoke) }!!.right.value.startsWith("The input element"))
    }

    @Test
    fun `a snippet item is inserted as a template whose tab stops go 1, 2, then 0`() = LspTestProject().use { test ->
        val o = Opened(test, "doc_main.cpp", "clangd", "  return lar")
        // until clangd has parsed the file it completes words of the text (its fallback mode), without snippets
        o.insert(LspTestProject.waitFor(20_000, "clangd's snippet item") {
            // Returns null until an item with snippet format appears, so waitFor keeps polling
            // until then.
            o.complete().firstOrNull { (it.`object` as LanguageServerDocumentationSymbol).completionItem.insertTextFormat == InsertTextFormat.Snippet }
        }, "lar")
        assertTrue(o.editor.document.text.contains("  return larger(int first, int second);"), o.editor.document.text)
        // The parameters become tab stops 1 and 2, and a $0 after them adds no stop here.
        assertEquals(listOf("1=int first", "2=int second"), o.tabStops())

        // Stop 2 comes before stop 1 in the text. $0 marks the final position, and the escaped \$x
        // stays as the literal text "$x".
        val item = CompletionItem("pair").apply { insertText = "pair(\${2:b}, \${1:a})\$0 \\\$x"; insertTextFormat = InsertTextFormat.Snippet }
        o.editor.caretModel.moveToOffset(o.editor.document.text.indexOf("second);") + "second)".length)
        // The lookup string and the prefix are both empty, so nothing is replaced and only the
        // handler inserts the snippet.
        o.insert(LookupElementBuilder.create(item, ""), "", CompletionItemInsertHandler(o.server, item))
        assertTrue(o.editor.document.text.contains("second)pair(b, a) \$x;"), o.editor.document.text)
        // The order follows the numbers, not the text: 1, then 2, then the empty final stop 0.
        assertEquals(listOf("1=a", "2=b", "0="), o.tabStops())
        // Adds the length of "std::max", so the caret sits right after it.
        o.editor.caretModel.moveToOffset(o.editor.document.text.indexOf("std::max") + 8)
        o.insert(LspTestProject.waitFor(20_000, "max") { o.complete().firstOrNull { it.lookupString == "max" } }, "max")
        // Choosing "max" also applies an edit that adds the include, beyond the item's own text.
        assertTrue("#include <algorithm>" in o.editor.document.text)
    }
}
