/*
 * Serves as the per-project SupportRegistry and file registrar: when a language-server support is
 * registered, every file that OpenFilesGetter returns is reported to it. Each file is paired with
 * a fresh ServerStarterImpl.
 */
package dev.ide.lsp.impl;

import com.intellij.openapi.application.ActionsKt;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.concurrency.ThreadingAssertions;

import dev.j_a.ide.lsp.api.LanguageServerSupport;
import dev.j_a.ide.lsp.impl.registry.SupportRegistry;

public final class EditorContext implements SupportRegistry, ProjectFileRegistrar {

    private final Project project;

    public EditorContext(Project project) {
        this.project = project;
    }

    public final Project getProject() {
        return project;
    }

    @Override
    public void openFilesWith(LanguageServerSupport support) {
        // The call fails its assertion if made on the event dispatch thread, because notifying
        // supports may be slow.
        ThreadingAssertions.assertBackgroundThread();
        // The file list is collected once inside a read action, and the supports are then notified
        // outside that lock.
        for (VirtualFile file : ActionsKt.runReadAction(new OpenFilesGetter(this))) {
            support.fileOpened(
                    project,
                    file,
                    new ServerStarterImpl(project, support)
            );
        }
    }
}
