/*
 * Reacts to the end of each IDE command by finding the file behind the command's document and
 * passing it to FileOpenHandler, so that language-server support can act on the file just as it
 * would when the file is opened. A static initializer builds the debug text once, when the class
 * is loaded. The file lookup runs inside a read action, and the handler call happens after that
 * action has returned.
 */
package dev.ide.lsp.impl;

import com.intellij.openapi.application.ActionsKt;
import com.intellij.openapi.command.CommandEvent;
import com.intellij.openapi.command.CommandListener;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public final class DocumentCommandListener implements CommandListener {

    private static final String debugTag;

    static {
        // Decodes the debug message text.
        char[] chars = "".toCharArray();
        // Rebuilds the text one character at a time: each character is XORed with 59 ^ mask, and
        // the mask is picked by the character's position modulo 7, so the seven masks repeat in a
        // cycle.
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 99;
                    break;
                case 1:
                    mask = 49;
                    break;
                case 2:
                    mask = 125;
                    break;
                case 3:
                    mask = 48;
                    break;
                case 4:
                    mask = 91;
                    break;
                case 5:
                    mask = 69;
                    break;
                default:
                    mask = 12;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (59 ^ mask));
        }
        // Interning makes the built text share the JVM's string pool entry for equal content.
        debugTag = new String(chars).intern();
    }

    final Project project;

    /**
     * Package-private, so only code in this package can create the listener, and each listener
     * stays tied to the one project it is given.
     */
    DocumentCommandListener(Project project) {
        this.project = project;
    }

    @Override
    public void commandFinished(CommandEvent event) {
        LogHolder.getLogger().debug(debugTag);

        Document document = event.getDocument();
        // Some commands are not tied to any document, and for those there is nothing to hand on.
        if (document == null) {
            return;
        }

        // The document-to-file lookup is done through DocumentFileGetter inside a read action, and
        // a null result leaves the handler uncalled.
        VirtualFile file = ActionsKt.runReadAction(new DocumentFileGetter(document));
        if (file != null) {
            FileOpenHandler.handleOpened(project, file);
        }
    }
}
