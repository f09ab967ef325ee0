package dev.ide.lsp.features.completion

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.InsertHandler
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.codeInsight.template.TemplateManager
import com.intellij.codeInsight.template.impl.ConstantNode
import com.intellij.codeInsight.template.impl.TemplateImpl
import com.intellij.openapi.progress.runBlockingCancellable
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.LanguageServerManager
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeatures
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatures
import dev.j_a.ide.lsp.api.uri.DocumentUri
import org.eclipse.lsp4j.CompletionItem
import org.eclipse.lsp4j.CompletionParams
import org.eclipse.lsp4j.InsertTextFormat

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
            val answer = runBlockingCancellable { configuration.sendRequestAsync { server -> server.textDocumentService.completion(params) } } ?: continue
            val items = if (answer.isLeft) answer.left else answer.right.items
            for (item in items) {
                val edit = item.textEdit?.let { if (it.isLeft) it.left.range else it.right.insert }
                val prefixStart = edit?.let { configuration.positionEncoding.positionToOffset(document, it.start) }
                    ?: wordStart(document.charsSequence, offset)
                val element = LookupElementBuilder.create(LanguageServerDocumentationSymbol(file, configuration, item), item.filterText ?: item.label)
                    .withPresentableText(item.label)
                    .withTypeText(item.detail)
                    .withInsertHandler(CompletionItemInsertHandler(configuration, item))
                result.withPrefixMatcher(document.charsSequence.subSequence(prefixStart.coerceAtMost(offset), offset).toString()).addElement(element)
            }
        }
    }

    private fun wordStart(text: CharSequence, offset: Int): Int {
        var start = offset
        while (start > 0 && Character.isJavaIdentifierPart(text[start - 1])) start--
        return start
    }
}

/** Puts the item's text (or its edit) in place of the typed prefix; a snippet becomes a live template. */
internal class CompletionItemInsertHandler(
    private val configuration: LanguageServerConfiguration<*>,
    private val item: CompletionItem,
) : InsertHandler<LookupElement> {
    override fun handleInsert(context: InsertionContext, element: LookupElement) {
        val document = context.document
        val edit = item.textEdit
        val text = edit?.let { if (it.isLeft) it.left.newText else it.right.newText } ?: item.insertText ?: item.label
        val editStart = edit?.let { configuration.positionEncoding.positionToOffset(document, if (it.isLeft) it.left.range.start else it.right.insert.start) }
        val start = minOf(editStart ?: context.startOffset, context.startOffset)
        document.deleteString(start, context.tailOffset)
        context.editor.caretModel.moveToOffset(start)
        if (item.insertTextFormat == InsertTextFormat.Snippet) {
            val template = snippetTemplate(context.project, text)
            TemplateManager.getInstance(context.project).startTemplate(context.editor, template)
        } else {
            document.insertString(start, text)
            context.editor.caretModel.moveToOffset(start + text.length)
        }
    }

    private fun snippetTemplate(project: com.intellij.openapi.project.Project, snippet: String): TemplateImpl {
        val template = TemplateManager.getInstance(project).createTemplate("", "") as TemplateImpl
        template.isToReformat = false
        val names = HashSet<String>()
        SnippetParser(snippet).parse(
            text = { template.addTextSegment(it) },
            tabStop = { name, default ->
                if (names.add(name)) template.addVariable(name, ConstantNode(default), ConstantNode(default), true)
                template.addVariableSegment(name)
            },
        )
        template.variables.sortWith(Comparator(VariableNumberComparator))
        return template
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
            val c = snippet[pos]
            when {
                c == '\\' && pos + 1 < snippet.length -> { plain.append(snippet[pos + 1]); pos += 2 }
                c == '$' && pos + 1 < snippet.length && (snippet[pos + 1] == '{' || snippet[pos + 1].isLetterOrDigit() || snippet[pos + 1] == '_') -> {
                    val (name, default) = readDollar()
                    if (name.all { it.isDigit() }) {
                        if (plain.isNotEmpty()) text(plain.toString()).also { plain.clear() }
                        tabStop(name, default)
                    } else {
                        plain.append(default)
                    }
                }
                else -> { plain.append(c); pos++ }
            }
        }
        if (plain.isNotEmpty()) text(plain.toString())
    }

    /** At a `$`: reads the name and the default text of the tab stop or variable. */
    private fun readDollar(): Pair<String, String> {
        pos++
        if (snippet[pos] != '{') {
            val start = pos
            while (pos < snippet.length && (snippet[pos].isLetterOrDigit() || snippet[pos] == '_')) pos++
            return snippet.substring(start, pos) to ""
        }
        pos++
        val start = pos
        while (pos < snippet.length && (snippet[pos].isLetterOrDigit() || snippet[pos] == '_')) pos++
        val name = snippet.substring(start, pos)
        val default = StringBuilder()
        when (snippet.getOrNull(pos)) {
            ':' -> { pos++; readUntilClose(default) }
            '|' -> {
                pos++
                val choices = snippet.indexOf("|}", pos).takeIf { it >= 0 } ?: snippet.length
                default.append(snippet.substring(pos, choices).split(',').first())
                pos = minOf(choices + 2, snippet.length)
            }
            else -> pos = snippet.indexOf('}', pos).let { if (it < 0) snippet.length else it + 1 }
        }
        return name to default.toString()
    }

    /** Reads placeholder text up to its `}`, flattening nested placeholders to their text. */
    private fun readUntilClose(out: StringBuilder) {
        while (pos < snippet.length) {
            val c = snippet[pos]
            when {
                c == '}' -> { pos++; return }
                c == '\\' && pos + 1 < snippet.length -> { out.append(snippet[pos + 1]); pos += 2 }
                c == '$' && pos + 1 < snippet.length && (snippet[pos + 1] == '{' || snippet[pos + 1].isLetterOrDigit()) -> out.append(readDollar().second)
                else -> { out.append(c); pos++ }
            }
        }
    }
}
