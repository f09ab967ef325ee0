package dev.ide.lsp.impl

import com.intellij.openapi.project.Project
import dev.j_a.ide.lsp.api.LanguageServerStarter
import dev.j_a.ide.lsp.api.LanguageServerSupport
import dev.j_a.ide.lsp.api.descriptor.LanguageServerDescriptor

/** Starts the servers that [support] asks for in [project]. */
class ServerStarterImpl(private val project: Project, private val support: LanguageServerSupport) : LanguageServerStarter {
    override fun ensureServerStarted(descriptor: LanguageServerDescriptor<*>) {
        if (project.isDisposed) return
        LanguageServerManager2.getInstance(project).ensureStarted(descriptor)
    }

    override fun toString(): String = "ServerStarter(${support.javaClass.simpleName})"
}
