package dev.editor.ide.lsp.features.workspaceFileOperations

import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.kotlin.services.SuspendingLanguageServer

/**
 * Runs the given file operation against the configuration's server through sendRequestAsync.
 */
internal suspend fun <T> sendRequestCoroutine(
    configuration: LanguageServerConfiguration<*>,
    function: suspend (SuspendingLanguageServer<*>, LanguageServerConfiguration<*>, List<T>) -> Unit,
    files: List<T>
) {
    configuration.sendRequestAsync { it.suspendingServerInvocation(function, configuration, files) }
}
