package dev.j_a.ide.lsp.api

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import dev.j_a.ide.lsp.api.descriptor.LanguageServerDescriptor

/**
 * What a plugin registers (`languageServerSupport` in plugin.xml) to have its servers started: told of every
 * file opened in an editor, it starts the servers that serve the file through [LanguageServerStarter].
 */
abstract class LanguageServerSupport {
    open val logger: Logger get() = Logger.getInstance(javaClass)

    abstract fun fileOpened(project: Project, file: VirtualFile, serverStarter: LanguageServerStarter)
}

fun interface LanguageServerStarter {
    /** Starts the server of [descriptor] unless it runs already; then opens the editor's files at it. */
    fun ensureServerStarted(descriptor: LanguageServerDescriptor<*>)
}
