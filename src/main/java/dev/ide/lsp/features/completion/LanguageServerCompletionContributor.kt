package dev.ide.lsp.features.completion

import com.intellij.codeInsight.completion.*
import com.intellij.codeInsight.lookup.*
import com.intellij.codeInsight.template.TemplateManager
import com.intellij.codeInsight.template.impl.*
import com.intellij.openapi.progress.runBlockingCancellable
import dev.ide.lsp.features.documentSynchronization.TextEdits
import dev.j_a.ide.lsp.api.*
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeatures
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatures
import dev.j_a.ide.lsp.api.uri.DocumentUri
import org.eclipse.lsp4j.*

/** Offers the items of the servers' `textDocument/completion` at the caret. */
class LanguageServerCompletionContributor : CompletionContributor() {
    override fun fillCompletionVariants(parameters: CompletionParameters, result: CompletionResultSet) {
        val file = parameters.originalFile
        val virtualFile = file.virtualFile ?: return
        val document = parameters.editor.document
        val offset = parameters.offset
        val configurations = LanguageServerManager.getInstance(file.project).findServerConfigurations {
            it.isSupported(virtualFile, ServerFeatures.TextDocument.completion, ClientFeatures.TextDocument.completion)
        }
        for (configuration in configurations) {
            val params = CompletionParams(DocumentUri.of(virtualFile).asIdentifier(), configuration.positionEncoding.toPosition(document, offset))
            val answer = runBlockingCancellable { configuration.sendRequestAsync { it.textDocumentService.completion(params) } } ?: continue
            for (item in if (answer.isLeft) answer.left else answer.right.items) {
                val edit = item.textEdit?.let { if (it.isLeft) it.left.range else it.right.insert }
                var prefixStart = edit?.let { configuration.positionEncoding.positionToOffset(document, it.start) } ?: offset
                if (edit == null) while (prefixStart > 0 && Character.isJavaIdentifierPart(document.charsSequence[prefixStart - 1])) prefixStart--
                val element = LookupElementBuilder.create(LanguageServerDocumentationSymbol(file, configuration, item), item.filterText ?: item.label)
                    .withPresentableText(item.label).withTypeText(item.detail).withInsertHandler(CompletionItemInsertHandler(configuration, item))
                result.withPrefixMatcher(document.charsSequence.subSequence(prefixStart.coerceAtMost(offset), offset).toString()).addElement(element)
            }
        }
    }
}

/** Puts the item's text (or its edit) in place of the typed prefix; a snippet becomes a live template. */
internal class CompletionItemInsertHandler(private val configuration: LanguageServerConfiguration<*>, private val item: CompletionItem) :
    InsertHandler<LookupElement> {
    override fun handleInsert(context: InsertionContext, element: LookupElement) {
        val document = context.document
        val extra = item.additionalTextEdits.orEmpty().map { document.createRangeMarker(configuration.positionEncoding.rangeToTextRange(document, it.range)) to it.newText }
        val edit = item.textEdit
        val text = edit?.let { if (it.isLeft) it.left.newText else it.right.newText } ?: item.insertText ?: item.label
        val editStart = edit?.let { configuration.positionEncoding.positionToOffset(document, if (it.isLeft) it.left.range.start else it.right.insert.start) }
        val start = minOf(editStart ?: context.startOffset, context.startOffset)
        document.deleteString(start, context.tailOffset)
        context.editor.caretModel.moveToOffset(start)
        if (item.insertTextFormat != InsertTextFormat.Snippet) {
            document.insertString(start, text)
            context.editor.caretModel.moveToOffset(start + text.length)
        } else {
            val templateManager = TemplateManager.getInstance(context.project)
            val template = templateManager.createTemplate("", "") as TemplateImpl
            val names = HashSet<String>()
            SnippetParser(text).parse(template::addTextSegment) { name, default ->
                if (names.add(name)) template.addVariable(name, ConstantNode(default), ConstantNode(default), true)
                template.addVariableSegment(name)
            }
            template.variables.sortWith(Comparator(VariableNumberComparator))
            templateManager.startTemplate(context.editor, template)
        }
        TextEdits.applyRangeMarkersWithTextInWriteAction(document, extra)
    }
}

/**
 * Reads an LSP snippet: text with `\` escapes, tab stops `$1` and `${1}`, placeholders `${1:text}` (inner
 * placeholders give their text), choices `${1|a,b|}` (the first) and variables `$name`/`${name:default}` (the default).
 */
internal class SnippetParser(private val snippet: String) {
    private var pos = 0

    fun parse(text: (String) -> Unit, tabStop: (name: String, default: String) -> Unit) {
        val plain = StringBuilder()
        while (pos < snippet.length) {
            val (name, default) = readDollar() ?: (null to readChar())
            if (name == null || !name.all { it.isDigit() }) plain.append(default) else {
                if (plain.isNotEmpty()) text(plain.toString()).also { plain.clear() }
                tabStop(name, default)
            }
        }
        if (plain.isNotEmpty()) text(plain.toString())
    }

    private fun isNameChar(at: Int) = snippet.getOrNull(at)?.let { it.isLetterOrDigit() || it == '_' } == true

    /** One character, or the escaped one after a `\`. */
    private fun readChar(): String = (if (snippet[pos] == '\\' && pos + 1 < snippet.length) snippet[++pos] else snippet[pos]).also { pos++ }.toString()

    /** At a `$` that starts a tab stop or variable: its name and default text (else null). */
    private fun readDollar(): Pair<String, String>? {
        if (snippet[pos] != '$' || !(isNameChar(pos + 1) || snippet.getOrNull(pos + 1) == '{')) return null
        val braced = snippet[++pos] == '{'
        if (braced) pos++
        val start = pos
        while (isNameChar(pos)) pos++
        val name = snippet.substring(start, pos)
        if (!braced) return name to ""
        val default = StringBuilder()
        when (snippet.getOrNull(pos)) {
            ':' -> { pos++; while (pos < snippet.length && snippet[pos] != '}') default.append(readDollar()?.second ?: readChar()); pos++ }
            '|' -> {
                val end = snippet.indexOf("|}", pos).takeIf { it >= 0 } ?: snippet.length
                default.append(snippet.substring(pos + 1, end).split(',').first())
                pos = end + 2
            }
            else -> pos = snippet.indexOf('}', pos).let { if (it < 0) snippet.length else it + 1 }
        }
        return name to default.toString()
    }
}
