package dev.j_a.ide.lsp.features.rename.linkedEditingRange

import com.intellij.refactoring.rename.api.RenameTarget
import dev.j_a.ide.lsp.api.LanguageServerConfigurationId
import dev.j_a.ide.lsp.api.uri.DocumentUri
import org.eclipse.lsp4j.LinkedEditingRanges

/**
 * The ranges that a server links at [offset] of [uri] (e.g. an HTML tag's start and end), renamed in
 * place together; [LinkedEditingRangeUsageSearcher] gives them as the target's usages.
 */
class LinkedEditingRangeTarget(
    override val targetName: String,
    val uri: DocumentUri,
    val offset: Int,
    val configurationId: LanguageServerConfigurationId,
    val ranges: LinkedEditingRanges,
) : RenameTarget
