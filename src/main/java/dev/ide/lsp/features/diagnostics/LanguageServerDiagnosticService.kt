/*
 * Collects the diagnostics of a file per language server. Pushed reports arrive through
 * PushListener and are kept per document URI, and each server's list replaces its previous one.
 * Pulled reports are requested on every diagnostics call, per server, either for the whole
 * workspace or for the one document. They are kept with their result ids, so the next request can
 * send those ids back and an unchanged report keeps the old items. The result merges both kinds,
 * and a server's pulled list overrides its pushed list for the same file.
 */
package dev.ide.lsp.features.diagnostics

import com.intellij.openapi.application.readAction
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import dev.j_a.ide.lsp.api.*
import dev.j_a.ide.lsp.api.client.LanguageServerPushDiagnosticsListener
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeatures
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatures
import dev.j_a.ide.lsp.api.uri.DocumentUri
import org.eclipse.lsp4j.*
import java.util.concurrent.ConcurrentHashMap

/** Keeps the diagnostics per file and server: pushed ones as they come, pulled ones (with their result ids) when asked for. */
class LanguageServerDiagnosticService(private val project: Project) {
    /**
     * A pulled report: the result id that goes back as the previous result id on the next request,
     * and the items that report stands for.
     */
    private class Pulled(val resultId: String?, val items: List<Diagnostic>) : PreviousResultSource {
        override fun previousResultId(): String? = resultId
    }

    /**
     * Pushed diagnostics, keyed by document URI string and then by server.
     */
    private val pushed = ConcurrentHashMap<String, MutableMap<LanguageServerConfigurationId, List<Diagnostic>>>()
    /**
     * Pulled reports, keyed by server and then by document URI string; both workspace pulls and
     * document pulls fill this map.
     */
    private val pulled = ConcurrentHashMap<LanguageServerConfigurationId, MutableMap<String, Pulled>>()

    /** The diagnostics of [file] per server: the last pushed ones, and pulled ones fetched now. */
    suspend fun diagnostics(file: VirtualFile): Map<LanguageServerConfigurationId, List<Diagnostic>> {
        // Without a versioned identifier for the file there is nothing to key on, so the result is
        // empty.
        val identifier = readAction { VersionedIdentifierProvider(file)() } ?: return emptyMap()
        // A copy, so the pulled lists written into the result below never change the stored pushed
        // map.
        val result = HashMap(pushed[identifier.uri].orEmpty())
        val configurations = LanguageServerManager.getInstance(project).findServerConfigurations {
            it.isSupported(file, ServerFeatures.TextDocument.diagnostic, ClientFeatures.TextDocument.diagnostic)
        }
        for (configuration in configurations) {
            val known = pulled.computeIfAbsent(configuration.id) { ConcurrentHashMap() }
            if (configuration.isSupported(file, ServerFeatures.Workspace.diagnostic, ClientFeatures.Workspace.diagnostics)) {
                // Every known report that has a result id is sent back, so the server can answer
                // "unchanged" for those documents.
                val previous = known.mapNotNull { (uri, report) -> report.resultId?.let { PreviousResultId(uri, it) } }
                for (item in configuration.sendRequestAsync(FetchWorkspaceDiagnostics(previous)::invoke)?.items.orEmpty()) {
                    val uri = DocumentUri.of(if (item.isLeft) item.left.uri else item.right.uri).value
                    // A full report (left) replaces the items; an unchanged report (right) takes
                    // the new result id but keeps the items stored before, or none.
                    known[uri] = if (item.isLeft) Pulled(item.left.resultId, item.left.items) else Pulled(item.right.resultId, known[uri]?.items.orEmpty())
                }
            } else {
                val previous = known[identifier.uri]
                configuration.sendRequestAsync(FetchDocumentDiagnostics(identifier, previous)::invoke)?.let { report ->
                    known[identifier.uri] = if (report.isLeft) Pulled(report.left.resultId, report.left.items)
                    else Pulled(report.right.resultId, previous?.items.orEmpty())
                }
            }
            // Only the asked file's entry goes into the result, even when a workspace pull updated
            // other documents.
            known[identifier.uri]?.let { result[configuration.id] = it.items }
        }
        return result
    }

    /** Keeps the diagnostics that the servers push (registered in plugin.xml). */
    class PushListener(private val project: Project) : LanguageServerPushDiagnosticsListener {
        /**
         * Each push replaces this server's list for the URI, so an empty list leaves no
         * diagnostics for it.
         */
        override fun receivedPushDiagnostics(configuration: LanguageServerConfiguration<*>, params: PublishDiagnosticsParams) {
            getInstance(project).pushed.computeIfAbsent(DocumentUri.of(params.uri).value) { ConcurrentHashMap() }[configuration.id] = params.diagnostics
        }
    }

    companion object {
        fun getInstance(project: Project): LanguageServerDiagnosticService = project.service()
    }
}
