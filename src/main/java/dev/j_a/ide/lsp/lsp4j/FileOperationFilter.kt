/*
 * Checks URIs against the file operation filters a server asked for, using a small translator from
 * LSP globs to regular expressions. A URI matches when any filter that has a pattern agrees on
 * three things. The scheme must match, when the filter names one. The file-or-folder kind, checked
 * against the local path, must fit. The glob must match the URI's whole path.
 */
package dev.j_a.ide.lsp.lsp4j

import dev.j_a.ide.lsp.api.uri.DocumentUri
import org.eclipse.lsp4j.*
import java.io.File
import java.net.URI

/** Tells whether a file operation on a URI is one the server asked for in its [FileOperationOptions]. */
object FileOperationFilter {
    fun matches(options: FileOperationOptions, uri: DocumentUri): Boolean {
        val parsed = URI(uri.value)
        // A URI without a path, such as an opaque one, never matches.
        val path = parsed.path ?: return false
        // Checked on the local file system. A path that no longer exists counts as not a
        // directory, so it can match File patterns but not Folder ones.
        val directory = File(path).isDirectory
        return options.filters.orEmpty().any { filter ->
            val pattern = filter.pattern ?: return@any false
            (filter.scheme == null || filter.scheme == parsed.scheme) &&
                when (pattern.matches) { FileOperationPatternKind.File -> !directory; FileOperationPatternKind.Folder -> directory; else -> true } &&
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
        val end = if (c == '[') glob.indexOf(']', i + 1) else -1
        when {
            glob.startsWith("**/", i) -> out.append("(?:.*/)?").also { i += 2 }
            glob.startsWith("**", i) -> out.append(".*").also { i++ }
            c == '*' -> out.append("[^/]*")
            c == '?' -> out.append("[^/]")
            c == '{' -> out.append("(?:").also { braces++ }
            // Braces and commas outside a brace group fall through to the else branch and are
            // matched literally.
            c == '}' && braces > 0 -> out.append(")").also { braces-- }
            c == ',' && braces > 0 -> out.append("|")
            // A "[" with a later "]" copies the class body, turning a leading "!" into "^", and
            // jumps to the "]". A "[" without a "]" is matched literally.
            end > 0 -> out.append('[').append(glob.substring(i + 1, end).replaceFirst(Regex("^!"), "^")).append(']').also { i = end }
            else -> out.append(Regex.escape(c.toString()))
        }
        i++
    }
    // matches() on the result must cover the whole path, not just a part of it.
    return Regex(out.toString(), if (ignoreCase) setOf(RegexOption.IGNORE_CASE) else emptySet())
}
