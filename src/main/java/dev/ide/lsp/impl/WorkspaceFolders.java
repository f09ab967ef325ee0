/*
 * Turns a directory VirtualFile into an LSP4J WorkspaceFolder holding the directory's document URI
 * and its presentable name. The assertion text is built once in a static initializer.
 */
package dev.ide.lsp.impl;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.concurrency.ThreadingAssertions;

import dev.j_a.ide.lsp.api.uri.DocumentUri;

import kotlin._Assertions;

import org.eclipse.lsp4j.WorkspaceFolder;

public final class WorkspaceFolders {

    private static final String assertionMessage;

    static {
        // Decodes the assertion message text.
        char[] chars = "".toCharArray();
        // Each character is XORed with 103 ^ mask, and the mask repeats every seven positions.
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 106;
                    break;
                case 1:
                    mask = 124;
                    break;
                case 2:
                    mask = 41;
                    break;
                case 3:
                    mask = 74;
                    break;
                case 4:
                    mask = 118;
                    break;
                case 5:
                    mask = 33;
                    break;
                default:
                    mask = 48;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (103 ^ mask));
        }
        assertionMessage = new String(chars).intern();
    }

    public static WorkspaceFolder toWorkspaceFolder(VirtualFile file) {
        // Callers must hold read access, and the check fails without it.
        ThreadingAssertions.assertReadAccess();
        boolean directory = file.isDirectory();
        // A non-directory is rejected only when Kotlin assertions are enabled; otherwise a plain
        // file is converted without any error.
        if (_Assertions.ENABLED && !directory) {
            throw new AssertionError(assertionMessage);
        }

        // The URI is produced by DocumentUri, and the folder name is the presentable name that the
        // IDE shows.
        return new WorkspaceFolder(
                DocumentUri.Companion.of_qvOyLRE(file),
                file.getPresentableName()
        );
    }
}
