package dev.ide.lsp.impl

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import dev.ide.lsp.features.documentSynchronization.*
import dev.j_a.ide.lsp.api.*
import dev.j_a.ide.lsp.api.uri.DocumentUri
import java.util.concurrent.ConcurrentHashMap

/** Opens files at the servers that serve them (`textDocument/didOpen`), once per server and file. */
object FileOpenHandler {
    private val opening = ConcurrentHashMap.newKeySet<Pair<Any, DocumentUri>>()

    /** [file] was opened or changed in the IDE: every running server that serves it and lacks it gets it. */
    @JvmStatic
    fun handleOpened(project: Project, file: VirtualFile) {
        if (project.isDisposed || !file.isValid) return
        LanguageServerManager.getInstance(project).findServerConfigurations(file).forEach { openAt(it, file) }
    }

    fun openAt(configuration: LanguageServerConfiguration<*>, file: VirtualFile) {
        val uri = DocumentUri.of(file)
        if (configuration.client.isManaged(uri)) return sendDocumentChange(configuration, file)
        val key = configuration.id to uri
        if (!opening.add(key)) return
        configuration.sendRequest { server ->
            try {
                server.openDocument(configuration, file)
            } finally {
                opening.remove(key)
            }
        }.invokeOnCompletion { opening.remove(key) }
    }

    @JvmStatic
    fun open(configuration: LanguageServerConfiguration<*>, file: VirtualFile) {
        configuration.client.manage(file)
    }
}
