package dev.ide.lsp.features.inlayHints

import dev.j_a.ide.lsp.api.LanguageServerConfigurationId
import org.eclipse.lsp4j.Location

/** What clicking an inlay hint part follows: the [location] of the part, given by the server [configurationId]. */
internal data class LanguageServerInlayActionPayload(
    val configurationId: LanguageServerConfigurationId,
    val location: Location,
)
