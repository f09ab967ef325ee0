/*
 * Sends each file opened in an editor to every registered language-server support, doing the work
 * on a pooled thread instead of the thread that raised the event.
 */
package dev.ide.lsp.impl;

import com.intellij.openapi.application.ActionsKt;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.FileEditorManagerListener;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import dev.j_a.ide.lsp.api.LanguageServerSupport;

public final class FileOpenListener implements FileEditorManagerListener {

    @Override
    public void fileOpened(FileEditorManager source, VirtualFile file) {
        // The listener returns at once, so opening the editor does not wait for the supports to
        // finish.
        ApplicationManager.getApplication().executeOnPooledThread(() -> notifySupports(source, file));
    }

    private static void notifySupports(FileEditorManager ctx, VirtualFile file) {
        Project project = ctx.getProject();

        // Because the work runs later, the project may already be disposed or the file deleted,
        // and in either case it stops without notifying anyone.
        if (project.isDisposed() || !file.isValid()) {
            return;
        }

        // The list of supports is read under a read lock, and each support then gets its own
        // ServerStarterImpl for this project.
        for (LanguageServerSupport support : ActionsKt.runReadAction(RegisteredSupportsGetter.INSTANCE)) {
            support.fileOpened(project, file, new ServerStarterImpl(project, support));
        }
    }
}
