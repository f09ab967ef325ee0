/*
 * Decides how a server's `window/showMessage` is displayed and which notification group it uses;
 * `showMessage` hands the message, the chosen display type, this support object and a window host
 * for the project to ShowMessageCoroutine.
 */
package dev.j_a.ide.lsp.api.descriptor.customization

import com.intellij.notification.*
import com.intellij.openapi.project.Project
import dev.ide.lsp.impl.*
import kotlinx.coroutines.coroutineScope
import org.eclipse.lsp4j.*

/** How `window/showMessage` reaches the user: errors as dialogs, warnings and infos as notifications. */
open class ClientWindowUserInterfaceSupport {
    enum class MessageDisplayType { Suppressed, Notification, Dialog }

    // Each constant's groupId is the notification group id that getMessageGroup looks up.
    enum class LanguageServerMessageGroupType(val groupId: String) {
        ShowMessage("Language Server Messages"),
        RenameError("Language Server Rename"),
    }

    // Log messages, any other type and a missing type are suppressed.
    open fun getMessageType(params: MessageParams): MessageDisplayType = when (params.type) {
        MessageType.Error -> MessageDisplayType.Dialog
        MessageType.Warning, MessageType.Info -> MessageDisplayType.Notification
        else -> MessageDisplayType.Suppressed
    }

    open fun getMessageGroup(type: LanguageServerMessageGroupType): NotificationGroup =
        NotificationGroupManager.getInstance().getNotificationGroup(type.groupId)

    open suspend fun showMessage(project: Project, serverName: String, params: MessageParams, mode: MessageDisplayType) {
        // coroutineScope returns only after every coroutine started in it has completed.
        coroutineScope { ShowMessageCoroutine(params, mode, this@ClientWindowUserInterfaceSupport, serverName, ClientWindowHost(project))(this) }
    }
}
