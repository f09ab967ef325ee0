/*
 * Finds Find Usages targets at the caret by asking servers that support references for the
 * definitions of the symbol there. Servers are asked in order. For each, its syntax support gives
 * the position, range and name at the caret, and the definition service loads ranges with
 * excludeSource false. The first server that returns any definition has them collected into
 * targets by UsageTargetCollector, and no further servers are asked.
 */
package dev.j_a.ide.lsp.features.references.usage

import com.intellij.openapi.application.*
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.psi.PsiFile
import com.intellij.usages.*
import dev.j_a.ide.lsp.api.LanguageServerManager
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeatures
import dev.j_a.ide.lsp.api.features.definition.LanguageServerDefinitionService
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatures
import dev.j_a.ide.lsp.api.uri.DocumentUri

/** "Find Usages" targets at the caret: the definitions of the symbol there, from the first server that names one. */
class LanguageServerUsageTargetProvider : UsageTargetProvider {
    override fun getTargets(editor: Editor, file: PsiFile): Array<UsageTarget>? {
        val project = file.project
        val configurations = LanguageServerManager.getInstance(project).findServerConfigurations {
            it.isSupported(file.virtualFile, ServerFeatures.TextDocument.references, ClientFeatures.TextDocument.references)
        }
        // The caret offset is read once in a read action and reused for every server.
        val offset = runReadAction { editor.caretModel.offset }
        val targets = mutableListOf<UsageTarget>()
        runBlockingCancellable {
            for (configuration in configurations) {
                val syntax = configuration.descriptor.clientCustomization.languageSyntaxSupport
                val (position, range, name) = readAction(ElementPositionInfo(configuration, editor.document, offset, syntax, file))
                val definitions = LanguageServerDefinitionService.getInstance()
                    .loadDefinitionRanges(project, configuration, DocumentUri.of(file.virtualFile), position, range, false)
                // A null or empty result moves on to the next server.
                if (definitions.isNullOrEmpty()) continue
                readAction(UsageTargetCollector(definitions, project, configuration, targets, name))
                // Only the first server with definitions contributes targets.
                break
            }
        }
        // Returns null instead of an empty array when no server found a definition.
        return targets.toTypedArray().takeIf { it.isNotEmpty() }
    }
}
