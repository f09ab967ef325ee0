/*
 * Holds a watched-files registration; invoking it hands the watchers to the applier's register
 * function, along with the server configuration.
 */
package dev.ide.lsp.features.documentSynchronization

import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import kotlinx.coroutines.CoroutineScope
import org.eclipse.lsp4j.DidChangeWatchedFilesRegistrationOptions

internal class ApplyWatchedFilesRegistration(
    private val applier: SendDidChangeWatchedFilesChangeApplier,
    private val configuration: LanguageServerConfiguration<*>,
    private val registrationOptions: DidChangeWatchedFilesRegistrationOptions
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // The session is read from the applier itself, so the session passed always matches the
        // applier's own.
        return SendDidChangeWatchedFilesChangeApplier.register(
            applier,
            configuration,
            applier.languageServerSession,
            registrationOptions.watchers
        )
    }
}
