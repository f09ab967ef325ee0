/*
 * Message bus topic for diagnostics a server pushes. Both methods default to no-ops, so a listener
 * overrides only the ones it needs.
 */
package dev.j_a.ide.lsp.api.client

import com.intellij.util.messages.Topic
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import org.eclipse.lsp4j.PublishDiagnosticsParams

interface LanguageServerPushDiagnosticsListener {
    fun receivedPushDiagnostics(configuration: LanguageServerConfiguration<*>, params: PublishDiagnosticsParams) {}

    fun afterReceivedPushDiagnostics(configuration: LanguageServerConfiguration<*>, params: PublishDiagnosticsParams) {}

    companion object {
        @JvmField
        val TOPIC: Topic<LanguageServerPushDiagnosticsListener> =
            Topic.create("language server push diagnostics", LanguageServerPushDiagnosticsListener::class.java)
    }
}
