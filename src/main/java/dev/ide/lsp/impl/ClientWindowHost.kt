/*
 * Picks the dialog icon for a server's message type.
 */
package dev.ide.lsp.impl

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import org.eclipse.lsp4j.MessageType

class ClientWindowHost(val project: Project) {
    companion object {
        @JvmStatic
        fun iconFor(type: MessageType?) = when (type) {
            MessageType.Error -> Messages.getErrorIcon()
            MessageType.Warning -> Messages.getWarningIcon()
            else -> Messages.getInformationIcon()
        }
    }
}
