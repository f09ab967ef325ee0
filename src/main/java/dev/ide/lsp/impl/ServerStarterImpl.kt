/*
 * Forwards requests to start a server to the project's LanguageServerManager2, doing nothing once
 * the project is disposed.
 */
package dev.ide.lsp.impl

import com.intellij.openapi.project.Project
import dev.j_a.ide.lsp.api.*
import dev.j_a.ide.lsp.api.descriptor.LanguageServerDescriptor

class ServerStarterImpl(private val project: Project, @Suppress("UNUSED_PARAMETER") support: LanguageServerSupport) : LanguageServerStarter {
    override fun ensureServerStarted(descriptor: LanguageServerDescriptor<*>) {
        if (!project.isDisposed) LanguageServerManager2.getInstance(project).ensureStarted(descriptor)
    }
}
