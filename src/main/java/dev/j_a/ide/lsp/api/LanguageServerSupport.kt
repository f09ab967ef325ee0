package dev.j_a.ide.lsp.api

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import dev.j_a.ide.lsp.api.descriptor.LanguageServerDescriptor

/** What a plugin registers (`languageServerSupport`): told of every file opened in an editor, it starts the servers that serve it. */
abstract class LanguageServerSupport {
    open val logger: Logger get() = Logger.getInstance(javaClass)
    abstract fun fileOpened(project: Project, file: VirtualFile, serverStarter: LanguageServerStarter)
}

fun interface LanguageServerStarter {
    fun ensureServerStarted(descriptor: LanguageServerDescriptor<*>)
}
