/*
 * Tells servers which workspace folders changed when project roots change. beforeRootsChange
 * stores a per-server snapshot of configured folders, and rootsChanged takes a fresh snapshot and
 * sends each server the set differences. The two callbacks must arrive as a pair in that order,
 * because the volatile snapshot is the only state shared between them.
 */
package dev.ide.lsp.features.workspaceFolders

import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.*
import com.intellij.openapi.vfs.VirtualFileSet
import dev.j_a.ide.lsp.api.LanguageServerConfigurationId

/** Registered for the project's root changes: tells each server with folder change notifications which folders came and went. */
internal class WorkspaceFolderChangeListener(val project: Project) : ModuleRootListener {
    @Volatile private var before: Map<LanguageServerConfigurationId, VirtualFileSet> = emptyMap()

    override fun beforeRootsChange(event: ModuleRootEvent) {
        before = ConfiguredWorkspaceFolders(this)()
    }

    override fun rootsChanged(event: ModuleRootEvent) {
        for ((id, folders) in ConfiguredWorkspaceFolders(this)()) {
            // A server missing from the earlier snapshot gets no notification this time.
            val old = before[id] ?: continue
            val added = folders - old
            val removed = old - folders
            // Servers whose folders did not change are sent nothing, and a configuration id that
            // no longer resolves is skipped.
            if (added.isNotEmpty() || removed.isNotEmpty()) id.find(project)?.sendRequest(DidChangeWorkspaceFoldersCall(FolderChangeEventBuilder(added, removed)()))
        }
    }
}
