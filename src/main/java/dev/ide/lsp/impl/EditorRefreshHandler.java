/*
 * Handles language-server refresh requests by redoing editor analysis either for one file path or
 * for the whole project. The config and reason arguments play no part in choosing which path is
 * taken.
 */
package dev.ide.lsp.impl;

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer;
import com.intellij.openapi.application.ActionsKt;
import com.intellij.openapi.project.Project;

import dev.j_a.ide.lsp.api.LanguageServerConfiguration;
import dev.j_a.ide.lsp.api.client.LanguageServerRefreshListener;

public final class EditorRefreshHandler implements LanguageServerRefreshListener {

    private final Project project;

    public EditorRefreshHandler(Project project) {
        this.project = project;
    }

    @Override
    public void afterRefreshRequested(LanguageServerConfiguration<?> config, LanguageServerRefreshListener.EditorRefreshReason reason, String filePath) {
        // A path narrows the refresh to RefreshAction, which runs in a read action; with no path,
        // the code analyzer restarts for every file in the project.
        if (filePath != null) {
            ActionsKt.runReadAction(new RefreshAction(filePath, this));
        } else {
            DaemonCodeAnalyzer.getInstance(project).restart();
        }
    }

    /**
     * Static accessor that RefreshAction uses to reach the handler's project.
     */
    public static final Project getProject(EditorRefreshHandler handler) {
        return handler.project;
    }
}
