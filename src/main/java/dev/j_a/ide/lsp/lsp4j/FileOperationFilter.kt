package dev.j_a.ide.lsp.lsp4j

import dev.j_a.ide.lsp.api.uri.DocumentUri
import org.eclipse.lsp4j.FileOperationOptions
import org.eclipse.lsp4j.FileOperationPatternKind
import java.io.File
import java.net.URI

/** Tells whether a file operation on a URI is one the server asked for in its [FileOperationOptions]. */
object FileOperationFilter {
    fun matches(options: FileOperationOptions, uri: DocumentUri): Boolean {
        val parsed = URI(uri.value)
        val path = parsed.path ?: return false
        return options.filters.orEmpty().any { filter ->
            val pattern = filter.pattern ?: return@any false
            if (filter.scheme != null && filter.scheme != parsed.scheme) return@any false
            val directory = File(path).isDirectory
            when (pattern.matches) {
                FileOperationPatternKind.File -> if (directory) return@any false
                FileOperationPatternKind.Folder -> if (!directory) return@any false
                null -> {}
            }
            lspGlobRegex(pattern.glob, pattern.options?.ignoreCase == true).matches(path)
        }
    }
}

/** The regular expression of an LSP glob: `*`, `?`, `**` (any number of segments), `{a,b}`, `[a-z]` / `[!a]`. */
fun lspGlobRegex(glob: String, ignoreCase: Boolean = false): Regex {
    val out = StringBuilder()
    var i = 0
    var braces = 0
    while (i < glob.length) {
        val c = glob[i]
        when {
            glob.startsWith("**/", i) -> { out.append("(?:.*/)?"); i += 2 }
            glob.startsWith("**", i) -> { out.append(".*"); i++ }
            c == '*' -> out.append("[^/]*")
            c == '?' -> out.append("[^/]")
            c == '{' -> { out.append("(?:"); braces++ }
            c == '}' && braces > 0 -> { out.append(")"); braces-- }
            c == ',' && braces > 0 -> out.append("|")
            c == '[' -> {
                val end = glob.indexOf(']', i + 1)
                if (end < 0) out.append("\\[") else {
                    val body = glob.substring(i + 1, end)
                    out.append('[').append(if (body.startsWith("!")) "^" + body.substring(1) else body).append(']')
                    i = end
                }
            }
            else -> out.append(Regex.escape(c.toString()))
        }
        i++
    }
    return if (ignoreCase) Regex(out.toString(), RegexOption.IGNORE_CASE) else Regex(out.toString())
}
