package dev.ide.lsp.impl

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import org.eclipse.lsp4j.MessageType
import javax.swing.Icon

/** Where the server's window messages are shown: the project's window. */
class ClientWindowHost(val project: Project) {
    companion object {
        @JvmStatic
        fun iconFor(type: MessageType?): Icon = when (type) {
            MessageType.Error -> Messages.getErrorIcon()
            MessageType.Warning -> Messages.getWarningIcon()
            else -> Messages.getInformationIcon()
        }
    }
}
